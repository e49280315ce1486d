/*
 * On every layout change, recomputes the callouts view's hotpoint as a band 200 pixels wide,
 * centered on the bottom navigation and spanning its full height.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

public class ContentLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity.SessionTimerListener holder;

    public ContentLayoutListener(MainActivity.SessionTimerListener holder) {
        this.holder = holder;
    }

    @Override
    public void onLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom)
    {
        // Example: a navigation 1080 wide gives left 440 and right 640, while top and bottom come
        // straight from the navigation's edges.
        holder.activity.calloutsView.setHotpoint(
                holder.activity.bottomNavigation.getWidth() / 2 - 100,
                holder.activity.bottomNavigation.getTop(),
                holder.activity.bottomNavigation.getWidth() / 2 + 100,
                holder.activity.bottomNavigation.getBottom());
    }
}
