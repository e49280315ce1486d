/*
 * Exercises the signals feature end to end. Accepting the risk warning opens the Signals section
 * on its 10-minute tab, and five adapters fill from the feed. Apply on a row switches to the Trade
 * section with the signal's asset and an indicator state, and the chart gets marker bounds. The
 * trade view's signals menu then removes it all. The static helpers are shared with
 * SignalRulesTest: launchReady waits for the main screen, busiestTab and mostFrequent pick the
 * shortest interval among each list's first three signals, and applyMostFrequent finds that
 * signal's row and taps Apply.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.views.RecyclerLayout;
import com.ralladex.bonustradesimulator.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.dialog.RiskWarningDialog;
import app.trading.core.IndicatorSeries;
import app.signal.info.SignalInfo;
import app.trade.adapters.SignalsAdapter;

/** J6: risk warning, signals in five tabs, Apply runs the strategy and marks the chart, the menu removes it. */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest {

    /**
     * These titles follow the same order as lists(), the layouts in applyMostFrequent and the tab
     * positions, from index 0 for 5 minutes to index 4 for 1 hour.
     */
    static final int[] TITLES = {R.string.SectionSignals_SignalsTitle5Mins, R.string.SectionSignals_SignalsTitle10Mins,
            R.string.SectionSignals_SignalsTitle15Mins, R.string.SectionSignals_SignalsTitle30Mins,
            R.string.SectionSignals_SignalsTitle1Hour};

    @Test
    public void appliedSignalMarksTheChartUntilRemoved() {
        MainActivity activity = launchReady();

        int actions = activity.tradesSinceAd;
        activity.findViewById(R.id.action_signals).performClick();
        acceptRiskWarning(activity);
        // Accepting the warning must add exactly one to tradesSinceAd.
        assertEquals(actions + 1, activity.tradesSinceAd); // one Accept, one action
        assertEquals(R.id.action_signals, activity.bottomNavigation.getSelectedItemId());
        assertTrue(activity.getSharedPreferences("prefs", 0).getBoolean("k1", false));
        assertEquals(View.VISIBLE, activity.sectionSignals.getVisibility());
        // Tab position 1 is the 10-minute tab, which the section opens on.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.SectionSignalsTabs)).getSelectedTabPosition());
        assertTrue(AppHost.runUntil(activity, 60, () -> activity.signals10MinsAdapter.signals.size() > 0));
        assertTrue(AppHost.shownTexts(activity.sectionSignals).contains(activity.getString(TITLES[1])));
        // Every list must have loaded; feedKey names the empty one in the failure message.
        for (SignalsAdapter list : lists(activity)) assertFalse(list.feedKey, list.signals.isEmpty());

        // The tab of the signal that fires most often; Apply on its row.
        int tab = busiestTab(activity);
        SignalsAdapter list = lists(activity)[tab];
        SignalInfo signal = applyMostFrequent(activity, tab);
        assertEquals(View.VISIBLE, activity.sectionTrade.getVisibility());
        assertEquals(signal.assetTitle, activity.currentAsset.name);
        assertEquals(list.feedKey, activity.indicatorStates.get(signal.assetTitle).label);
        assertEquals(View.VISIBLE, activity.tradeView.getButtonSignals().getVisibility());

        assertTrue(AppHost.runUntil(activity, 60, () -> activity.chartData.bounds != null));
        IndicatorSeries.Bounds marker = activity.chartData.bounds;
        assertTrue(marker.step > 7 && marker.step <= 10);
        assertEquals(signal.signalId, activity.chartData.source.signalId);
        assertEquals(signal.assetTitle, activity.chartData.source.assetTitle);
        // The period labels are indexed in tab order, so tab 1 expects "10 mins".
        assertEquals(new String[]{"5 mins", "10 mins", "15 mins", "30 mins", "1 hour"}[tab], activity.chartData.periodLabel);
        // The list refreshes every 10 s on the Trade tab while a signal is applied; the marker goes after 10 ticks.
        SignalInfo loaded = list.signals.get(0);
        assertTrue(AppHost.runUntil(activity, 15, () -> list.signals.get(0) != loaded && activity.chartData.bounds != marker));
        assertEquals(-1, marker.step);

        assertEquals(list.feedKey, activity.indicatorStates.get(signal.assetTitle).label);
        activity.tradeView.getButtonSignals().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called with item 0, as a tap would do. That item clears the indicator
        // state and the chart's bounds and source, and hides the button.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertTrue(activity.indicatorStates.isEmpty());
        assertNull(activity.chartData.bounds);
        assertNull(activity.chartData.source);
        assertEquals(View.GONE, activity.tradeView.getButtonSignals().getVisibility());
    }

    static SignalsAdapter[] lists(MainActivity activity) {
        return new SignalsAdapter[]{activity.signals5MinsAdapter, activity.signals10MinsAdapter,
                activity.signals15MinsAdapter, activity.signals30MinsAdapter, activity.signals1HourAdapter};
    }

    /** The tab whose list holds the signal that fires most often (the shortest interval). */
    static int busiestTab(MainActivity activity) {
        // The search starts at tab 0 and moves only on a strictly shorter interval, so ties keep
        // the earlier tab. For example, intervals of 60, 30, 30, 90 and 120 give tab 1.
        int best = 0;
        for (int tab = 1; tab < 5; tab++)
            if (mostFrequent(lists(activity)[tab]).intervalSeconds < mostFrequent(lists(activity)[best]).intervalSeconds) best = tab;
        return best;
    }

    /** Shows the tab and taps Apply on the row of its list's most frequent signal (its first row is the title). */
    static SignalInfo applyMostFrequent(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.SectionSignalsTabs)).getTabAt(tab).select();
        // The layouts are indexed in TITLES order to match the tab.
        RecyclerView view = new RecyclerLayout[]{activity.signals5MinsLayout, activity.signals10MinsLayout,
                activity.signals15MinsLayout, activity.signals30MinsLayout, activity.signals1HourLayout}[tab].getRecyclerView();
        // Scrolling to the top binds the title row, so its text can show while the wait runs.
        view.scrollToPosition(0);
        assertTrue(AppHost.runUntil(activity, 10, () -> AppHost.shownTexts(activity.sectionSignals)
                .contains(activity.getString(TITLES[tab]))));
        SignalInfo signal = mostFrequent(lists(activity)[tab]);
        List<SignalInfo> signals = lists(activity)[tab].signals;
        // Adapter positions are one ahead of list indexes because row 0 is the title. A signal at
        // list index 2 sits at position 3. Both id and asset are matched, and the loop ends
        // because mostFrequent picked the signal from this same list.
        int position = 1;
        while (signals.get(position - 1).signalId != signal.signalId
                || !signals.get(position - 1).assetTitle.equals(signal.assetTitle)) position++;
        view.scrollToPosition(position);
        // One second of running lets layout bind the row after the scroll, so its view holder can
        // be found.
        AppHost.runUntil(activity, 1, null);
        view.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ButtonApply).performClick();
        AppHost.runUntil(activity, 1, null);
        return signal;
    }

    /** Starts the app and waits for the main screen with a payout. */
    public static MainActivity launchReady() {
        MainActivity activity = (MainActivity) AppHost.launch();
        View call = activity.findViewById(R.id.buttonCall);
        assertTrue(AppHost.runUntil(activity, 40, () -> call.isShown() && call.isEnabled()));
        return activity;
    }

    /** Ticks the box of the risk warning and accepts it. */
    static void acceptRiskWarning(MainActivity activity) {
        // Lets the dialog fragment show before it is looked up by tag.
        AppHost.runUntil(activity, 1, null);
        RiskWarningDialog dialog = (RiskWarningDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogRiskWarning");
        ((CheckBox) dialog.getView().findViewById(R.id.checkBox)).setChecked(true);
        dialog.getView().findViewById(R.id.buttonAccept).performClick();
        AppHost.runUntil(activity, 1, null);
    }

    /** Of the list's three best signals (those that stay in it), the one that fires most often. */
    static SignalInfo mostFrequent(SignalsAdapter list) {
        // This throws on an empty list. Starting from row 0 and replacing only on a strictly
        // shorter interval means the earlier row wins ties. Only the first three rows count:
        // intervals of 120, 60, 300 and 30 give the 60 at index 1.
        SignalInfo best = list.signals.get(0);
        for (SignalInfo signal : list.signals.subList(0, Math.min(3, list.signals.size())))
            if (signal.intervalSeconds < best.intervalSeconds) best = signal;
        return best;
    }
}
