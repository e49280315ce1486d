/*
 * Launches the main activity through AppHost and checks the first start in order: the status line
 * first reads connecting or initializing, then 600 history points and an enabled CALL button
 * arrive for frxUSDJPY on the demo account, a newer tick follows, and the payout line appears once
 * the main screen is shown.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts, connects in demo mode, loads an asset's history and live ticks, and quotes a payout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsInDemoModeWithLiveTicksAndAPayout() {
        MainActivity activity = (MainActivity) AppHost.launch();
        TextView state = activity.findViewById(R.id.state);
        String shown = state.getText().toString();
        // Both texts are accepted, so the check holds whichever of the two connection stages the
        // launch returns in.
        assertTrue(shown, shown.equals(activity.getString(R.string.Connection_Connecting))
                || shown.equals(activity.getString(R.string.Connection_Initializing)));

        // An enabled CALL button is the sign that a priced proposal has arrived, so this waits for
        // history and quote together.
        assertTrue(AppHost.runUntil(activity, 30, () -> activity.chartData.size() == 600
                && activity.findViewById(R.id.buttonCall).isEnabled()));
        assertEquals("frxUSDJPY", activity.currentAsset.name);
        assertEquals(activity.getString(R.string.DemoAccount), activity.accountText.getText().toString());
        // The last tick's timestamp is kept so the next wait passes only once a point with a later
        // timestamp has been appended.
        int last = activity.chartData.getLast().tick.timestamp;
        assertTrue(AppHost.runUntil(activity, 10, () -> activity.chartData.getLast().tick.timestamp > last));
        // The splash gives way to the main screen after 4 s.
        assertTrue(AppHost.runUntil(activity, 10, () -> AppHost.shownTexts(activity.getWindow().getDecorView()).contains("Payout $1.93")));
    }
}
