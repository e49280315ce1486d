/*
 * Launches the app and waits until the alerts load, newest first, with one alert held back until
 * more usage time passes. It checks the unread badge, then taps rows: one opens Help, one opens a
 * link, and one only marks itself read. Each tap lowers the badge until it hides at zero, and the
 * saved JSON must show three read flags.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.activities.HelpActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.alerts.Alert;

/** J9: alerts load on resume, the badge counts the unread ones, a tap marks read and opens Help or the link. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /** The ids of the alerts the list shows, in its order. */
    static List<Integer> shownIds(MainActivity activity) {
        List<Integer> ids = new ArrayList<>();
        for (Alert alert : activity.alertsAdapter.alerts) ids.add(alert.alertId);
        return ids;
    }

    /** Taps the row of the alert at this position of the list and returns the activity it started, if any. */
    static Intent tap(MainActivity activity, int position) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        RecyclerView list = activity.findViewById(R.id.recyclerViewAppAlerts);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void unreadAlertsAreCountedAndOpenTheirLinks() {
        MainActivity activity = SignalsTest.launchReady();
        // Newest first; the third waits for more usage.
        assertTrue(AppHost.runUntil(activity, 10, () -> shownIds(activity).equals(Arrays.asList(4, 2, 1))));
        assertEquals("3", activity.bottomNavigation.alertsBadge.getText().toString());

        activity.findViewById(R.id.action_alerts).performClick();
        AppHost.runUntil(activity, 1, null);
        assertEquals(View.VISIBLE, activity.sectionAlerts.getVisibility());
        assertTrue(AppHost.shownTexts(activity.sectionAlerts).contains("Welcome! Trade rise or fall on live ticks with the demo balance."));

        // Position 2 holds id 1, whose tap starts HelpActivity.
        assertEquals(HelpActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
        // Position 0 holds id 4, whose tap opens its link with a view intent. After two taps the
        // badge has gone from 3 to 1.
        Intent link = tap(activity, 0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:47180/download/bonustrade.apk", link.getDataString());
        assertEquals("1", activity.bottomNavigation.alertsBadge.getText().toString());
        // Position 1 holds id 2, which starts nothing but is marked read, taking the unread count
        // to zero and hiding the badge.
        assertEquals(null, tap(activity, 1));
        assertEquals(View.GONE, activity.bottomNavigation.alertsBadge.getVisibility());

        String saved = activity.getSharedPreferences("app_alerts", 0).getString("alerts", "");
        // A limit of -1 keeps trailing empty pieces, so pieces minus one counts every occurrence,
        // even one at the end of the string.
        assertEquals(saved, 3, saved.split("\"read\":true", -1).length - 1);
        assertTrue(saved, saved.contains("\"url\":\"help:faqs\""));
    }
}
