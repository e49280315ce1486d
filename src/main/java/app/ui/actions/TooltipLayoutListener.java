package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

public class TooltipLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity.SessionTimerListener holder;
    public final View view;

    public TooltipLayoutListener(MainActivity.SessionTimerListener holder, View view) {
        this.holder = holder;
        this.view = view;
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
        // Measuring with UNSPECIFIED gives the tooltip's natural width, which the centering below
        // needs.
        this.view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View v = this.view;
        // Centers the tooltip on the premium button. For example, left 600, width 80 and tooltip
        // width 200 give 600 + 40 - 100 = 540.
        v.setTranslationX(
                holder.activity.tradeView.getButtonPremium().getLeft() +
                        holder.activity.tradeView.getButtonPremium().getWidth() / 2.0f -
                        this.view.getMeasuredWidth() / 2.0f);
        this.view.setTranslationY(
                holder.activity.tradeView.getHeaderHeight());
        // Fades out after 5000 ms. Setting GONE at the end also stops the tooltip taking layout
        // space.
        this.view.animate().setStartDelay(5000).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                TooltipLayoutListener.this.view.setVisibility(View.GONE);
            }
        });
        // Runs only once: it unregisters from the view that fired, so later layouts do not move
        // the tooltip again.
        view.removeOnLayoutChangeListener(this);
        this.view.forceLayout();
        holder.activity.sectionTrade.requestLayout();
    }
}
