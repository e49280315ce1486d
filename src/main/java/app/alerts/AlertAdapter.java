/*
 * Binds alerts to rows showing a title, marked-up text and a date, and handles taps on those rows.
 * Binding reads this adapter's alerts list, while a tap looks up AlertStore.visibleAlerts at the
 * row's position tag, so both lists must hold the same alerts in the same order. A tap marks the
 * alert read and may open the help screen or a web link. It then refreshes that row and the badge
 * and saves the store.
 */
package app.alerts;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.activities.HelpActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlertAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public static interface AlertClickListener { }

    public ArrayList<Alert> alerts;
    public AlertClickListener listener;

    /**
     * Chosen per row in onBindViewHolder: time of day for today, day and month for another day
     * this year, and the full date for another year.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
    public SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d/MM", Locale.getDefault());
    public SimpleDateFormat yearFormat = new SimpleDateFormat("d/MM/y", Locale.getDefault());

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlertViewHolder viewHolder = (AlertViewHolder)holder;
        Alert alert = alerts.get(position);

        viewHolder.titleView.setText(alert.title);

        // Same non-empty range test as parseBoldMarkup. If it passes, the blue span is added to
        // the Alert's own styledText on top of its bold span; otherwise the raw text, brackets
        // included, is shown.
        if(alert.boldStart != -1 && alert.boldEnd != -1 && alert.boldStart < alert.boldEnd) {
            SpannableString styledString = alert.styledText;

            styledString.setSpan(
                new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(viewHolder.textView.getContext(), R.color.text_blue)),
                alert.boldStart, alert.boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            viewHolder.textView.setText(styledString);
        }
        else viewHolder.textView.setText(alert.text);

        if(alert.date != null) {
            TextView dateView = viewHolder.dateView;
            Calendar now = Calendar.getInstance();
            Calendar date = Calendar.getInstance();
            date.setTime(alert.date);

            // Year is tested first so the same date in another year gets the full format. Day and
            // month are both compared because a matching day of month alone is not the same day.
            if(now.get(Calendar.YEAR) != date.get(Calendar.YEAR)) dateView.setText(yearFormat.format(alert.date));
            else if(now.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH) || now.get(Calendar.MONTH) != date.get(Calendar.MONTH))
                dateView.setText(dayMonthFormat.format(alert.date));
            else
                dateView.setText(timeFormat.format(alert.date));
        }
        else viewHolder.dateView.setText("");

        // Both branches set the typeface because a recycled row keeps the previous alert's style.
        if(alert.read) viewHolder.titleView.setTypeface(null, Typeface.NORMAL);
        else viewHolder.titleView.setTypeface(null, Typeface.BOLD);

        // onClick reads this tag back as the index into visibleAlerts.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_alert, parent, false);
        itemView.setOnClickListener(this);
        return new AlertViewHolder(itemView);
    }

    public AlertAdapter(AlertClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // listener must be a MainActivity.AlertsListener. Opening an alert marks it read, even
        // if its url leads nowhere.
        int position = (Integer)view.getTag();
        MainActivity.AlertsListener handler = (MainActivity.AlertsListener)listener;
        Alert alert = handler.activity.appAlertsManager.visibleAlerts.get(position);
        alert.read = true;

        if(alert.url != null) {
            // Only the help check ignores case; an upper-case "HTTP:" prefix matches neither
            // branch and opens nothing.
            if(alert.url.toLowerCase().equals("help:faqs"))
                handler.activity.startActivity(new Intent(handler.activity, HelpActivity.class));
            else if(alert.url.startsWith("http:") || alert.url.startsWith("https:"))
                handler.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alert.url)));
        }

        // Runs whether or not a screen opened, so the row loses its bold title and the read flag
        // is stored.
        handler.activity.alertsAdapter.notifyItemChanged(position);
        handler.activity.updateAlertsBadge();
        handler.activity.appAlertsManager.save();
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView textView;
        public TextView dateView;

        public AlertViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textViewTitle);
            textView = itemView.findViewById(R.id.textViewText);
            dateView = itemView.findViewById(R.id.textViewDate);
        }
    }

}
