/*
 * Seeds the stored alerts and usage time in the app_alerts preferences before launch. It then
 * checks how loaded alerts merge with stored ones, how the usage time gates an alert, how the
 * badge caps its count, and how bracket markup is read. Each test writes its own state, so the
 * tests do not depend on one another's order.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alerts.Alert;
import app.alerts.AlertAdapter;

/** J9's rules: the merge of loaded with stored alerts, visibility by usage time, the badge's limit, the text's markup. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    /**
     * commit writes synchronously, so the alerts and duration_seconds are in place before the
     * activity reads the preferences.
     */
    private static void store(String alerts, long usageSeconds) {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_alerts", 0).edit()
                .putString("alerts", alerts).putLong("duration_seconds", usageSeconds).commit();
    }

    @Test
    public void loadedAlertsKeepStoredDatesAndReadFlagsAndShowOnceTheirDelayIsUsed() {
        // The stored id 2 brings a read flag and a date. Id 7 is not among the loaded alerts, and
        // the expected list shows it dropped.
        store("[{\"id\":2,\"title\":\"Old\",\"text\":\"old\",\"read\":true,\"date\":1000000},"
                + "{\"id\":7,\"title\":\"Gone\",\"text\":\"gone\"}]", 600);
        MainActivity activity = SignalsTest.launchReady();
        // 600 seconds of usage lets id 3 show as well; AlertsTest, which leaves the usage time
        // unset, expects only 4, 2, 1.
        assertTrue(AppHost.runUntil(activity, 10, () -> AlertsTest.shownIds(activity).equals(Arrays.asList(4, 3, 2, 1))));
        // Position 2 of 4, 3, 2, 1 is id 2. Its title comes from the load, while its read flag and
        // date come from storage.
        Alert kept = activity.alertsAdapter.alerts.get(2);
        assertTrue(kept.read);
        assertEquals(1000000L, kept.date.getTime());
        assertEquals("Signals", kept.title);
        assertFalse(activity.alertsAdapter.alerts.get(1).read);
        // Of the four shown alerts only id 2 is read, so three are unread.
        assertEquals("3", activity.bottomNavigation.alertsBadge.getText().toString());
    }

    @Test
    public void theBadgeShowsNinetyNineAtMost() {
        JSONArray alerts = new JSONArray();
        // None of the 150 alerts has a read flag, so every one counts as unread.
        for (int id = 1; id <= 150; id++) alerts.put(new org.json.JSONObject(java.util.Map.of("id", id, "text", "alert " + id)));
        store(alerts.toString(), 0);
        // The badge as onCreate counts the stored alerts, before the load replaces them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(150, activity.alertsAdapter.alerts.size());
        assertEquals("99", activity.bottomNavigation.alertsBadge.getText().toString());
    }

    @Test
    public void aClosingBracketBeforeTheOpeningOneIsNoMarkup() {
        store("[{\"id\":5,\"title\":\"Odd\",\"text\":\"a]b[c\"}]", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // The FrameLayout only serves as the parent for creating the row. Binding position 0
        // renders the one stored alert.
        RecyclerView.ViewHolder row = activity.alertsAdapter.onCreateViewHolder(new FrameLayout(activity), 0);
        activity.alertsAdapter.onBindViewHolder(row, 0);
        assertEquals("a]b[c", ((AlertAdapter.AlertViewHolder) row).textView.getText().toString());
    }
}
