package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the onboarding callouts in turn, each dismissal saved, then the signals callout after its usage time. */
@RunWith(RobolectricTestRunner.class)
public class CalloutsTest {

    static final int[] TEXTS = {R.string.CalloutAssetsText, R.string.CalloutStakeText, R.string.CalloutDurationText,
            R.string.CalloutTradeText};
    static final String[] SAVED = {"callout_assets_accepted", "callout_stake_accepted", "callout_duration_accepted",
            "callout_trade_accepted"};

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /** The callout's text on screen, after its 500 ms of hiding between two callouts. */
    static List<String> shownCallout(MainActivity activity) {
        AppHost.runUntil(activity, 1, null);
        return AppHost.shownTexts(activity.calloutsView);
    }

    /** Taps the shown callout's button. */
    static void gotIt(MainActivity activity) {
        View left = activity.calloutsView.calloutViewLeft, right = activity.calloutsView.calloutViewRight;
        (left.isShown() ? left : right).findViewById(R.id.buttonGotIt).performClick();
    }

    @Test
    public void calloutsShowInTurnThenTheSignalsCalloutOnce() {
        // Usage is already past the signals callout's time: it waits for the onboarding callouts.
        int signalsAfter = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.ShowCalloutSignalsAfterAllUsageSeconds);
        RuntimeEnvironment.getApplication().getSharedPreferences("app_usage_timer", 0).edit()
                .putLong("app_usage_time_seconds", signalsAfter + 1).commit();
        MainActivity activity = SignalsTest.launchReady();
        Set<String> hotpoints = new HashSet<>();
        for (int i = 0; i < TEXTS.length; i++) {
            assertTrue(shownCallout(activity).contains(activity.getString(TEXTS[i])));
            hotpoints.add(activity.calloutsView.hotpointLeft + "," + activity.calloutsView.hotpointTop + ","
                    + activity.calloutsView.hotpointRight + "," + activity.calloutsView.hotpointBottom);
            assertNull(activity.countdownThread);
            gotIt(activity);
            assertTrue(prefs().getBoolean(SAVED[i], false));
        }
        assertEquals(4, hotpoints.size());
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
        assertNotNull(activity.countdownThread);

        assertTrue(AppHost.runUntil(activity, 15, () -> activity.calloutsView.isShown()));
        assertTrue(shownCallout(activity).contains(activity.getString(R.string.CalloutSignalsText)));
        assertTrue(prefs().getBoolean("callout_signals_was_displayed", false));
        assertEquals(activity.bottomNavigation.getTop(), activity.calloutsView.hotpointTop); // over the bottom navigation
        gotIt(activity);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
        long usage = activity.sessionTimer.totalUsageSeconds;
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.sessionTimer.totalUsageSeconds > usage));
        AppHost.runUntil(activity, 1, null);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
    }

    @Test
    public void aRestartGoesOnFromTheFirstCalloutNotDismissed() {
        prefs().edit().putBoolean(SAVED[0], true).putBoolean(SAVED[1], true).commit();
        MainActivity activity = SignalsTest.launchReady();
        assertTrue(shownCallout(activity).contains(activity.getString(TEXTS[2])));
        gotIt(activity);
        assertTrue(shownCallout(activity).contains(activity.getString(TEXTS[3])));
        gotIt(activity);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
    }
}
