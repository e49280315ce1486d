/*
 * Drives the onboarding callouts of MainActivity: each is checked to show a sized pointer and a
 * bubble inside the screen, then dismissed by a real hit-tested tap on its "Got it" button.
 * Dismissals are read back from the "prefs" preferences and seeded there to test restarts. Total
 * usage is seeded in the "app_usage_timer" preferences to make the signals callout due. The
 * signals callout is expected only after all four onboarding callouts are gone.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J10: the onboarding callouts in turn, each dismissal saved, then the signals callout after its usage time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalloutsTest {

    /**
     * TEXTS and SAVED are parallel: index i holds the i-th callout's text and the key its
     * dismissal saves, in the order the callouts appear.
     */
    static final int[] TEXTS = {R.string.CalloutAssetsText, R.string.CalloutStakeText, R.string.CalloutDurationText,
            R.string.CalloutTradeText};
    static final String[] SAVED = {"callout_assets_accepted", "callout_stake_accepted", "callout_duration_accepted",
            "callout_trade_accepted"};

    /**
     * The same "prefs" file the app saves dismissals in; mode 0 is private.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /**
     * The callout's text on screen, after its 500 ms of hiding between two callouts: its bubble and
     * pointer have a size, and the bubble lies inside the screen.
     */
    static List<String> shownCallout(MainActivity activity) {
        // One second covers the hiding between two callouts before anything is measured.
        AppHost.runUntil(activity, 1, null);
        View screen = activity.getWindow().getDecorView();
        View pointer = activity.calloutsView.calloutPointerUp.isShown() ? activity.calloutsView.calloutPointerUp
                : activity.calloutsView.calloutPointerDown;
        assertTrue(pointer.isShown() && pointer.getWidth() > 0 && pointer.getHeight() > 0);
        View bubble = bubble(activity);
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        assertTrue(bubble.getWidth() > 0 && bubble.getHeight() > 0);
        // The bubble must lie wholly inside the decor view in window coordinates.
        assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + bubble.getWidth() <= screen.getWidth()
                && at[1] + bubble.getHeight() <= screen.getHeight());
        return AppHost.shownTexts(activity.calloutsView);
    }

    /**
     * Falls back to the right bubble whenever the left one is not shown.
     */
    static View bubble(MainActivity activity) {
        View left = activity.calloutsView.calloutViewLeft, right = activity.calloutsView.calloutViewRight;
        return left.isShown() ? left : right;
    }

    /** Taps "Got it" where it shows: the view a tap on its centre reaches is the button. */
    static void gotIt(MainActivity activity) {
        View button = bubble(activity).findViewById(R.id.buttonGotIt);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The hit from the decor view at the button's centre must be the button itself, so no
        // other view covers it where a finger would tap.
        View hit = hit(activity.getWindow().getDecorView(), at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2);
        assertSame(button, hit);
        hit.performClick();
    }

    /** The topmost, innermost shown view whose bounds hold the window point (x, y). */
    static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Right and bottom edges are exclusive: a view at x 0 with width 100 holds x 0 to 99.
        if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight())
            return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (found != null) return found;
            }
        // No child holds the point, so this view is the innermost one that does.
        return view;
    }

    /** Usage already past the signals callout's time. */
    static void usagePastTheSignalsCallout() {
        // Stores the resource threshold plus one second as total usage, committed before the
        // launch reads it.
        int signalsAfter = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.ShowCalloutSignalsAfterAllUsageSeconds);
        RuntimeEnvironment.getApplication().getSharedPreferences("app_usage_timer", 0).edit()
                .putLong("app_usage_time_seconds", signalsAfter + 1).commit();
    }

    @Test
    public void calloutsShowInTurnThenTheSignalsCalloutOnce() {
        // The signals callout waits for the onboarding callouts.
        usagePastTheSignalsCallout();
        MainActivity activity = SignalsTest.launchReady();
        Set<String> hotpoints = new HashSet<>();
        for (int i = 0; i < TEXTS.length; i++) {
            assertTrue(shownCallout(activity).contains(activity.getString(TEXTS[i])));
            // The hotpoint bounds are kept as text; four distinct entries after the loop show that
            // each callout points at a different place.
            hotpoints.add(activity.calloutsView.hotpointLeft + "," + activity.calloutsView.hotpointTop + ","
                    + activity.calloutsView.hotpointRight + "," + activity.calloutsView.hotpointBottom);
            // No countdown thread runs while an onboarding callout shows; one exists once the last
            // is dismissed, and it brings the signals callout.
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
        // The signals callout's hotpoint starts at the top of the bottom navigation.
        assertEquals(activity.bottomNavigation.getTop(), activity.calloutsView.hotpointTop); // over the bottom navigation
        gotIt(activity);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
        long usage = activity.sessionTimer.totalUsageSeconds;
        // After the dismissal the test waits for another usage tick, plus a second, to show the
        // signals callout does not return.
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.sessionTimer.totalUsageSeconds > usage));
        AppHost.runUntil(activity, 1, null);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
    }

    @Test
    public void aRestartGoesOnFromTheFirstCalloutNotDismissed() {
        // The first two dismissals are saved, so the launch must resume at the third callout.
        prefs().edit().putBoolean(SAVED[0], true).putBoolean(SAVED[1], true).commit();
        MainActivity activity = SignalsTest.launchReady();
        assertTrue(shownCallout(activity).contains(activity.getString(TEXTS[2])));
        // A hotpoint across the middle with its centre above it: the up pointer sits on its bottom.
        int middle = activity.calloutsView.getHeight() / 2;
        // With a height of 600 the middle is 300, the hotpoint spans 200 to 360 and its centre of
        // 280 lies above the middle, so the up pointer shows with a top margin of 360.
        activity.calloutsView.setHotpoint(20, middle - 100, 120, middle + 60);
        assertEquals(View.VISIBLE, activity.calloutsView.calloutPointerUp.getVisibility());
        assertEquals(middle + 60, ((ViewGroup.MarginLayoutParams) activity.calloutsView.calloutPointerUp.getLayoutParams()).topMargin);
        // One second passes after the repositioning so the tap meets a settled layout.
        AppHost.runUntil(activity, 1, null);
        gotIt(activity);
        assertTrue(shownCallout(activity).contains(activity.getString(TEXTS[3])));
        gotIt(activity);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
    }

    @Test
    public void aRestartShowsTheSignalsCalloutWhole() {
        // All four onboarding callouts are dismissed, so the signals callout comes with nothing
        // before it.
        for (String saved : SAVED) prefs().edit().putBoolean(saved, true).commit();
        usagePastTheSignalsCallout();
        MainActivity activity = SignalsTest.launchReady();
        assertTrue(AppHost.runUntil(activity, 15, () -> activity.calloutsView.isShown()));
        assertTrue(shownCallout(activity).contains(activity.getString(R.string.CalloutSignalsText)));
        gotIt(activity);
        assertEquals(View.GONE, activity.calloutsView.getVisibility());
    }
}
