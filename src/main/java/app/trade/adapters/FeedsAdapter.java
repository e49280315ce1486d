/*
 * Shows feed names as plain white TextViews and tracks which feed is selected. onBindViewHolder
 * marks the view whose text equals selectedFeed as selected, and gives every row a
 * FeedClickListener. That listener changes selectedFeed and reads selectListener.
 * ItemSpacingDecoration puts spacing around the items, adding left spacing only to the first one.
 */
package app.trade.adapters;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.bonustradesimulator.R;

import java.util.ArrayList;

public class FeedsAdapter extends RecyclerView.Adapter {

    /**
     * This interface has no methods. FeedClickListener casts it to a concrete callback type to
     * reach the activity.
     */
    public static interface FeedSelectListener {
    }

    public ArrayList<String> feeds;

    /**
     * Compared with equals against each feed name. When it is null, no row is shown as selected.
     */
    public String selectedFeed;

    public FeedSelectListener selectListener;

    public FeedsAdapter() {
        feeds = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedViewHolder viewHolder = (FeedViewHolder) holder;

        String feed = feeds.get(position);

        TextView itemView = (TextView) viewHolder.itemView;
        itemView.setText(feed);
        // The selected state is set on every bind, including false, because a recycled view would
        // otherwise keep its previous row's state.
        itemView.setSelected(selectedFeed != null && selectedFeed.equals(feed));
        // A new listener on each bind ties the click to the text this view shows now.
        itemView.setOnClickListener(new FeedClickListener(this, itemView));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        TextView v = new TextView(parent.getContext());
        v.setBackgroundResource(R.drawable.feeds_item_background);
        v.setTextColor(Color.WHITE);

        return new FeedViewHolder(v);
    }

    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        public FeedViewHolder(View itemView) {

            super(itemView);
        }
    }

    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every item gets right, top and bottom spacing, and only adapter position 0 also gets
            // left spacing, so neighbours are one spacing apart. With spacing 8, the first item
            // has 8 on both sides.
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;

            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            // NO_POSITION never equals 0, so a view with no holder or no known position gets no
            // left spacing.
            int index = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
            if (index == 0) {
                outRect.left = spacing;
            }
        }
    }
}
