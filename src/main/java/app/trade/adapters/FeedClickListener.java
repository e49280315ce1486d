package app.trade.adapters;

import android.view.View;
import android.widget.TextView;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

/**
 * Handles a tap on a feed row. The feed name is read from the text the view shows.
 */
public class FeedClickListener implements View.OnClickListener {

    public final FeedsAdapter adapter;
    public final TextView view;

    public FeedClickListener(FeedsAdapter adapter, TextView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        adapter.selectedFeed = this.view.getText().toString();

        // Rebinds every row so the selected highlight moves to the tapped feed.
        adapter.notifyDataSetChanged();

        if (adapter.selectListener != null) {
            // selectListener must be a MainActivity.FeedSelectCallback or this cast throws.
            // newsByChannel needs an entry for the selected feed, because addAll rejects null.
            MainActivity activity = ((MainActivity.FeedSelectCallback) adapter.selectListener).activity;
            activity.prepareFeedChange();

            // Show the news of the newly selected feed from the top
            activity.newsAdapter.news.clear();
            activity.newsAdapter.news.addAll(activity.newsByChannel.get(activity.newsFeedsAdapter.selectedFeed));
            activity.newsAdapter.notifyDataSetChanged();
            activity.newsLayout.getRecyclerView().scrollToPosition(0);

            activity.appPreferences.prefs().edit().putString("selected_feed", activity.newsFeedsAdapter.selectedFeed).apply();
        }
    }
}
