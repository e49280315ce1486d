/*
 * Handles a click on any item of the signals popup menu by turning signals off for the current
 * asset. The asset's indicator state is dropped, the signals button is hidden and the chart's
 * source and bounds are cleared; the clicked item itself is never checked.
 */
package app.ui.actions;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

public class SignalsMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainActivity.TradeViewListener holder;

    public SignalsMenuListener(MainActivity.TradeViewListener holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        holder.activity.indicatorStates.remove(holder.activity.currentAsset.name);
        holder.activity.tradeView.getButtonSignals().setVisibility(View.GONE);
        holder.activity.chartData.source = null;
        holder.activity.chartData.bounds = null;
        // Returns true for every item, which marks the click as handled.
        return true;
    }
}
