/*
 * One-shot layout listener that centers a tooltip on the premium button, just below the trade view
 * header, then fades it out after five seconds and hides it. It removes itself on its first call,
 * so later layouts leave the tooltip where it was first placed.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

public class TooltipLayoutListener implements View.OnLayoutChangeListener {
    public final MainActivity.SessionTimerListener holder;
    public final View tooltip;

    public TooltipLayoutListener(MainActivity.SessionTimerListener holder, View tooltip) {
        this.holder = holder;
        this.tooltip = tooltip;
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
        // Unspecified specs measure the tooltip at its wanted size, so getMeasuredWidth is valid
        // below even before the tooltip is laid out.
        this.tooltip.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a button at left 300 and width 100 with a tooltip 180 wide gives 300 + 50 - 90
        // = 260.
        this.tooltip.setTranslationX(
                holder.activity.tradeView.getButtonPremium().getLeft() +
                        holder.activity.tradeView.getButtonPremium().getWidth() / 2.0f -
                        this.tooltip.getMeasuredWidth() / 2.0f);
        this.tooltip.setTranslationY(
                holder.activity.tradeView.getHeaderHeight());
        // Alpha animates to 0 after a 5000 ms delay, and GONE is set only once the fade ends, so
        // the fade stays visible.
        this.tooltip.animate().setStartDelay(5000).alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                TooltipLayoutListener.this.tooltip.setVisibility(View.GONE);
            }
        });
        // Removing the listener here keeps the requestLayout below from placing the tooltip again
        // and restarting the fade.
        view.removeOnLayoutChangeListener(this);
        this.tooltip.forceLayout();
        holder.activity.sectionTrade.requestLayout();
    }
}
