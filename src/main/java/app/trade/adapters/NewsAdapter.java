/*
 * Lists news items in a RecyclerView, one item_news row each. The owner fills and edits the public
 * news list and then notifies the adapter. Binding sets the title, date and body from the item at
 * that position. It also attaches a NewsLinkListener that carries the item's url, and clicking
 * writes that url to the debug log.
 */
package app.trade.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.bonustradesimulator.R;

import app.signal.info.NewsItem;

import java.util.ArrayList;

/**
 * Shows NewsItem items. headline fills the title view, text fills the body, and time is formatted
 * by NewsItem.timeFormat.
 */
public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * Created empty. Callers change it directly and must notify the adapter for the rows to
     * update.
     */
    public ArrayList<NewsItem> news;

    public NewsAdapter() {
        news = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsViewHolder viewHolder = (NewsViewHolder) holder;

        viewHolder.titleText.setText(news.get(position).headline);
        viewHolder.dateText.setText(NewsItem.timeFormat.format(news.get(position).time));
        viewHolder.bodyText.setText(news.get(position).text);

        // A new listener on each bind makes a recycled row act on the url of its current item, not
        // its earlier one.
        viewHolder.itemView.setOnClickListener(new NewsLinkListener(news.get(position).url));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // The view is inflated with no parent, so it has no layout params of its own. They are set
        // next to full width and content height.
        View v = View.inflate(parent.getContext(), R.layout.item_news, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        return new NewsViewHolder(v);
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView dateText;
        public TextView bodyText;

        public NewsViewHolder(View layout) {
            super(layout);

            titleText = layout.findViewById(R.id.Title);
            dateText = layout.findViewById(R.id.Date);
            bodyText = layout.findViewById(R.id.Text);
        }
    }

    /**
     * Not static, so each instance holds a reference to its adapter.
     */
    public class NewsLinkListener implements View.OnClickListener {

        public String url;

        public NewsLinkListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            Log.d("NewsAdapter", "URL: " + url);
        }
    }
}
