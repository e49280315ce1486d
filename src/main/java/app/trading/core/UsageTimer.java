/*
 * Counts app usage in ten-second ticks as lifetime, current-day and session seconds; the first two
 * and the current day are read from a private SharedPreferences file at construction and written
 * back by stop(). A UsageTickThread adds to the counters off the main thread, zeroes the daily
 * count when the calendar date changes, and posts a main-thread task. That task reads the counters
 * through the activity to decide whether to show a premium dialog, a premium tooltip and a signals
 * callout. Session seconds are not saved.
 */
package app.trading.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ui.actions.CalloutListener;
import app.ui.actions.ContentLayoutListener;
import app.ui.actions.TooltipLayoutListener;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UsageTimer {

    public interface UsageListener {

    }

    /**
     * The private file "app_usage_timer"; stop() writes the same three keys the constructor reads.
     */
    public SharedPreferences preferences;

    public long               totalUsageSeconds;

    public long               currentDayUsageSeconds;

    public Calendar           currentDay;

    /**
     * Not persisted, so it starts at zero for each new UsageTimer.
     */
    public long               sessionUsageSeconds;

    /**
     * The tick task casts this to MainActivity.SessionTimerListener, so any other non-null type
     * throws ClassCastException on the main thread.
     */
    public UsageListener      listener;

    public UsageTickThread    timerThread;

    public UsageTimer(Context context, UsageListener listener) {
        this.listener         = listener;

        this.preferences           = context.getSharedPreferences("app_usage_timer", Context.MODE_PRIVATE);
        this.totalUsageSeconds     = preferences.getLong("app_usage_time_seconds", 0l);
        this.currentDayUsageSeconds= preferences.getLong("app_current_day_usage_time_seconds", 0l);
        
        // load calendar from epoch time
        this.currentDay       = GregorianCalendar.getInstance();

        // With no saved date the current time is used, so a first launch counts as the same day
        // and the daily count starts at its default of zero.
        this.currentDay.setTimeInMillis(preferences.getLong("last_usage_date_epoch", System.currentTimeMillis()));
    }
    
    public void stop() {
        if (this.timerThread != null) {
            // Interrupting wakes the thread's sleep, whose catch ends the loop; an interrupt that
            // lands outside the sleep is seen by the loop condition on the next pass.
            this.timerThread.interrupt();
        }

        // apply() writes asynchronously; the saved values include every tick counted before this
        // call.
        this.preferences.edit().putLong("app_usage_time_seconds", this.totalUsageSeconds)
                               .putLong("app_current_day_usage_time_seconds", this.currentDayUsageSeconds)
                               .putLong("last_usage_date_epoch", this.currentDay.getTimeInMillis())
                               .apply();
    }
    
    // counts the usage
    public class UsageTickThread extends Thread {

        public UsageTickThread() {
        }
        
        @Override
        public void run() {
            // each iteration adds ten seconds of usage
            // the daily counter is reset when the date changes
            while (!this.isInterrupted()) {
                try {
                    // A tick is counted only after a full ten-second sleep, so usage grows in
                    // steps of ten and a run shorter than ten seconds adds nothing.
                    Thread.sleep(10000);
                }
                catch(InterruptedException e) {
                    break;
                }

                totalUsageSeconds += 10;
                currentDayUsageSeconds += 10;
                sessionUsageSeconds += 10;

                // check and compare dates
                Calendar now = GregorianCalendar.getInstance();

                // Only year, month and day are compared, in the default time zone; a tick at
                // 00:00:05 after a save at 23:59 the evening before zeroes the daily count,
                // dropping the ten seconds just added to it.
                if (now.get(Calendar.YEAR) != currentDay.get(Calendar.YEAR) ||
                        now.get(Calendar.MONTH) != currentDay.get(Calendar.MONTH) ||
                        now.get(Calendar.DAY_OF_MONTH) != currentDay.get(Calendar.DAY_OF_MONTH)) {

                    // Stores the current time of the new day, which stop() later saves as the last
                    // usage date.
                    currentDay          = GregorianCalendar.getInstance();
                    currentDayUsageSeconds = 0;
                }

                if(listener != null) {
                    // The UI checks must run on the main thread, so they are posted to the main
                    // Looper instead of running on this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.SessionTimerListener timerListener = (MainActivity.SessionTimerListener)listener;
                            MainActivity activity = timerListener.activity;

                            MainActivity.updatePremiumButton(activity);

                            // show the premium dialog once per session after enough usage
                            if (!activity.isPremium()
                                    && activity.sessionTimer.currentDayUsageSeconds > activity.getResources()
                                            .getInteger(R.integer.ShowDialogPremiumAfterCurrentDayUsageSeconds)
                                    && activity.sessionTimer.sessionUsageSeconds > activity.getResources()
                                            .getInteger(R.integer.ShowDialogPremiumAfterCurrentDayUsageSeconds)
                                    && !activity.premiumDialogShown) {
                                // Both the day's and the session's seconds are compared with the
                                // same ShowDialogPremiumAfterCurrentDayUsageSeconds value, so with
                                // a value of 300 the dialog waits until both pass 300. The flag is
                                // set before showing, so a later tick cannot open it again.
                                activity.premiumDialogShown = true;
                                MainActivity.showPremiumDialog(activity);
                            }

                            // show the premium tooltip once after enough overall usage
                            if (!activity.isPremium() && !timerListener.premiumTooltipShown
                                    && activity.sessionTimer.totalUsageSeconds > activity.getResources()
                                            .getInteger(R.integer.ShowTooltipPremiumAfterAllUsageSeconds)) {
                                // This flag lives on the listener, not in preferences, so a new
                                // listener can show the tooltip again.
                                timerListener.premiumTooltipShown = true;

                                View tooltip = activity.findViewById(R.id.tooltipPremium);
                                activity.findViewById(R.id.tooltipPremiumPointer);
                                TextView tooltipText = (TextView) activity.findViewById(R.id.tooltipPremiumText);

                                // Without own billing, the first text is used, as for the
                                // premium button's variant.
                                if (activity.hasOwnBilling()) {
                                    // With own billing, a launchCount of zero selects text 1 and
                                    // any other count selects text 2.
                                    tooltipText.setText(activity.getString(activity.appPreferences.launchCount != 0
                                            ? R.string.TooltipPremiumText2 : R.string.TooltipPremiumText1));
                                } else {
                                    tooltipText.setText(activity.getString(R.string.TooltipPremiumText1));
                                }

                                tooltip.setVisibility(View.VISIBLE);
                                // The listener is added before requestLayout so it is called for
                                // the layout pass this request triggers.
                                activity.findViewById(R.id.content).addOnLayoutChangeListener(new TooltipLayoutListener(timerListener, tooltip));
                                activity.findViewById(R.id.content).requestLayout();
                            }

                            // show the signals callout once after enough overall usage
                            if (activity.sessionTimer.totalUsageSeconds > activity.getResources()
                                            .getInteger(R.integer.ShowCalloutSignalsAfterAllUsageSeconds)
                                    && !activity.appPreferences.prefs().getBoolean("callout_signals_was_displayed", false)
                                    && activity.calloutsView.getVisibility() == View.GONE) {
                                // Unlike the tooltip flag, this one is saved in preferences, so
                                // the callout is shown at most once across launches; the check is
                                // skipped on any tick where the callouts view is not GONE.
                                activity.appPreferences.prefs().edit().putBoolean("callout_signals_was_displayed", true).apply();

                                activity.calloutsView.setVisibility(View.VISIBLE);
                                activity.calloutsView.setCalloutText(R.string.CalloutSignalsText);
                                activity.calloutsView.setCalloutIcon(R.drawable.ic_swap_vert_48);
                                activity.calloutsView.show();
                                activity.calloutsView.setListener(new CalloutListener(timerListener));
                                // Registered before requestLayout so the listener runs on the pass
                                // that request triggers.
                                activity.findViewById(R.id.content).addOnLayoutChangeListener(new ContentLayoutListener(timerListener));
                                activity.findViewById(R.id.content).requestLayout();
                            }
                        }
                    });
                }
            }
        }
    }
}
