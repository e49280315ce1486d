/*
 * Seeds saved usage from the day before, launches the main activity and watches its session timer
 * add 10 s per tick to total, day and session counts. The day count restarts because the saved
 * date is a day old. A recreate pauses the first activity, which saves the counts and today's
 * date, and the new activity loads them with its session at 0.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.trading.core.UsageTimer;

/** J26: 10 s ticks add total, day and session usage, a new date restarts the day, a pause saves them for the next start. */
@RunWith(RobolectricTestRunner.class)
public class UsageTimerTest {

    @Test
    public void ticksAddUsageANewDayRestartsTheDayAndPauseSavesIt() {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("app_usage_timer", 0);
        // 100 s in total and 50 s for the day, last used a day ago, so the first tick falls on a
        // new date.
        saved.edit().putLong("app_usage_time_seconds", 100).putLong("app_current_day_usage_time_seconds", 50)
                .putLong("last_usage_date_epoch", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS).commit();
        MainActivity main = (MainActivity) AppHost.launch();
        UsageTimer timer = main.sessionTimer;
        assertTrue(AppHost.runUntil(main, 15, () -> timer.sessionUsageSeconds == 10));
        // First tick: total 100 + 10 = 110, while the day count is reset to 0 and does not take
        // this tick's 10 s.
        assertEquals(110, timer.totalUsageSeconds);
        assertEquals(0, timer.currentDayUsageSeconds);
        assertTrue(AppHost.runUntil(main, 15, () -> timer.sessionUsageSeconds == 20));
        // Second tick: total 120, day 10, session 20.
        assertEquals(120, timer.totalUsageSeconds);
        assertEquals(10, timer.currentDayUsageSeconds);

        MainActivity next = (MainActivity) AppHost.controller.recreate().get();
        // The old activity's pause saved the counts.
        assertEquals(120, saved.getLong("app_usage_time_seconds", 0));
        assertEquals(10, saved.getLong("app_current_day_usage_time_seconds", 0));
        // The saved date is within the last hour, so it was rewritten during this run.
        assertTrue(saved.getLong("last_usage_date_epoch", 0) > System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS);
        assertEquals(120, next.sessionTimer.totalUsageSeconds);
        assertEquals(10, next.sessionTimer.currentDayUsageSeconds);
        assertEquals(0, next.sessionTimer.sessionUsageSeconds);
    }
}
