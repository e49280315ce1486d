/*
 * Checks the rules that gate signals. The risk warning must be accepted before the signals section
 * shows, and that answer holds for later launches. Outside the trial, once a set count of markers
 * has been shown, the signals lock for a set number of seconds, with the lock's start stored in k3
 * in epoch seconds. A list row whose description runs past two lines gets an expand button.
 * Preferences are committed before each launch so the activity reads them, and launching and
 * applying go through SignalsTest's helpers.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.signal.info.SignalInfo;
import app.trade.adapters.SignalsAdapter;

/** J6's rules: the risk-warning gate, the lock of signals for non-premium users after the trial, the rows' expand button. */
@RunWith(RobolectricTestRunner.class)
public class SignalRulesTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
    }

    /** Opens the Signals tab and applies the signal that fires most often. */
    private static SignalInfo applySignal(MainActivity activity) {
        activity.findViewById(R.id.action_signals).performClick();
        // Waits up to 60 seconds for the 1-hour list to fill before the busiest tab is picked from
        // all five lists.
        assertTrue(AppHost.runUntil(activity, 60, () -> activity.signals1HourAdapter.signals.size() > 0));
        return SignalsTest.applyMostFrequent(activity, SignalsTest.busiestTab(activity));
    }

    @Test
    public void signalsShowOnlyOnceTheRiskWarningIsAccepted() {
        MainActivity activity = SignalsTest.launchReady();
        activity.findViewById(R.id.action_signals).performClick();
        AppHost.runUntil(activity, 1, null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogRiskWarning");
        // Accept is disabled until the box is ticked, so Cancel is the way out here.
        assertFalse(dialog.getView().findViewById(R.id.buttonAccept).isEnabled());
        dialog.getView().findViewById(R.id.buttonCancel).performClick();
        AppHost.runUntil(activity, 1, null);
        assertNotEquals(View.VISIBLE, activity.sectionSignals.getVisibility());
        // After Cancel, k1 is still unset, and the next tap on Signals shows the warning again.
        assertFalse(prefs().getBoolean("k1", false));

        activity.findViewById(R.id.action_signals).performClick();
        SignalsTest.acceptRiskWarning(activity);
        assertEquals(View.VISIBLE, activity.sectionSignals.getVisibility());

        // The next start remembers the answer.
        MainActivity next = SignalsTest.launchReady();
        next.findViewById(R.id.action_signals).performClick();
        AppHost.runUntil(next, 1, null);
        assertNull(next.getSupportFragmentManager().findFragmentByTag("DialogRiskWarning"));
        assertEquals(View.VISIBLE, next.sectionSignals.getVisibility());
    }

    @Test
    public void signalsLockAfterTheCountOutsideTheTrialUntilTheLockExpires() {
        // A first launch at 1 ms after the epoch is far past any trial length. k1 is set true, as
        // after an accepted warning, so applySignal meets no risk dialog.
        prefs().edit().putLong("first_launch_millis", 1L).putBoolean("k1", true).commit(); // the trial is long over
        MainActivity activity = SignalsTest.launchReady();
        applySignal(activity);
        // All but one of the markers that lock signals were shown before.
        activity.signalsShownCount = activity.getResources().getInteger(R.integer.LockSignalsNonPremiumAfterSignalsCount) - 1;
        assertTrue(AppHost.runUntil(activity, 80, () -> prefs().getLong("k3", 0) > 0));
        // k3 is in seconds, so it is compared with currentTimeMillis divided by 1000, allowing a
        // minute of slack.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - prefs().getLong("k3", 0)) < 60);
        // The lock also clears applied indicators and hides the trade view's signals button.
        assertTrue(activity.indicatorStates.isEmpty());
        assertEquals(View.GONE, activity.tradeView.getButtonSignals().getVisibility());

        // While the lock holds, Apply opens the premium dialog and applies nothing, and the
        // signals section stays in view.
        SignalInfo signal = applySignal(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogPremium"));
        assertTrue(activity.indicatorStates.isEmpty());
        assertEquals(View.VISIBLE, activity.sectionSignals.getVisibility());

        // Once the lock's time has passed, Apply works again.
        prefs().edit().putLong("k3", System.currentTimeMillis() / 1000
                - activity.getResources().getInteger(R.integer.LockSignalsNonPremiumForSeconds) - 1).commit();
        // The signals section is already showing, so Apply is tapped directly without reopening
        // the tab.
        signal = SignalsTest.applyMostFrequent(activity, SignalsTest.busiestTab(activity));
        assertNotNull(activity.indicatorStates.get(signal.assetTitle));
        assertEquals(View.VISIBLE, activity.sectionTrade.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aDescriptionOfMoreThanTwoLinesGetsTheExpandButton() throws Exception {
        // A bare AppCompatActivity hosts the adapter on its own, so only the row layout decides
        // the result.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SignalsAdapter adapter = new SignalsAdapter("5m");
        adapter.signals.add(new SignalInfo(new JSONObject("{\"id\": 1, \"name\": \"boomerang\", \"title\": \"Boomerang\", "
                + "\"asset\": {\"title\": \"R_50\"}, \"signals_count\": 3, \"win_rate_percent\": 60, \"interval_seconds\": 60}")));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The 200-pixel width narrows the row so that its description wraps. NATIVE graphics mode
        // makes that text measurement real.
        activity.setContentView(list, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
        // 100 ms of looper time lets layout and any posted line check run before the row is
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ButtonExpand).getVisibility());
    }

    @Test
    public void theFreeTrialKeepsSignalsUnlocked() {
        // k3 is set to now, but first_launch_millis is not seeded, so the launch counts as inside
        // the trial. Apply then works with no premium dialog.
        prefs().edit().putBoolean("k1", true).putLong("k3", System.currentTimeMillis() / 1000).commit();
        MainActivity activity = SignalsTest.launchReady();
        SignalInfo signal = applySignal(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogPremium"));
        assertNotNull(activity.indicatorStates.get(signal.assetTitle));
    }
}
