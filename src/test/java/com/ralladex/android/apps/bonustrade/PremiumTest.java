/*
 * Saves a long usage, starts the session at 1200 seconds and waits for the premium dialog,
 * checking that the button and tooltip show too. The dialog's positive button starts
 * PremiumActivity, which the test builds from that intent. Where the app has its own billing a
 * purchase is set first, and the buy button must show the success toast, finish and hide the main
 * screen's premium button. Otherwise the button must open PremiumExplainerActivity.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.apps.bonustrade.activities.PremiumActivity;
import com.ralladex.android.apps.bonustrade.activities.PremiumExplainerActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.DialogFragment;

/**
 * J14: past their usage times the premium button, tooltip and dialog show; the dialog opens
 * PremiumActivity, which buys through the billing stand-in (S) or explains premium (F).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /** Saved usage of the app's own timer, as a long use of the app leaves it. */
    static void usage(long totalSeconds, long daySeconds) {
        // The three values go to the app's "app_usage_timer" preferences, with the last usage date
        // set to now; commit writes them before any launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_usage_timer", 0).edit()
                .putLong("app_usage_time_seconds", totalSeconds)
                .putLong("app_current_day_usage_time_seconds", daySeconds)
                .putLong("last_usage_date_epoch", System.currentTimeMillis()).commit();
    }

    @After
    public void noPurchase() {
        BillingClient.setPurchaseForTest(null);
    }

    @Test
    public void usageOffersPremiumAndPremiumActivityBuysOrExplains() {
        usage(1300, 1300);
        MainActivity activity = (MainActivity) AppHost.launch();
        activity.sessionTimer.sessionUsageSeconds = 1200; // a session as long as the day's use
        // The test waits up to 40 seconds for the dialog's fragment tag to appear.
        assertTrue(AppHost.runUntil(activity, 40,
                () -> activity.getSupportFragmentManager().findFragmentByTag("DialogPremium") != null));
        TextView button = (TextView) activity.tradeView.getButtonPremium();
        assertTrue(button.isShown());
        assertEquals(activity.getString(R.string.TradeView_Premium1), button.getText().toString());
        // The tooltip shows the same tick, fades after 5 s and keeps its text.
        assertEquals(activity.getString(R.string.TooltipPremiumText1),
                ((TextView) activity.findViewById(R.id.tooltipPremiumText)).getText().toString());

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogPremium");
        // The positive button should start PremiumActivity, read back as the next started
        // activity.
        dialog.getDialog().findViewById(R.id.ButtonPositive).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), started.getComponent().getClassName());

        // The purchase is set before PremiumActivity is built, so its billing flow finds it.
        if (activity.hasOwnBilling()) BillingClient.setPurchaseForTest("premium");
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, started).setup().get();
        // Idling the main looper runs the work posted during setup and after the click before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        premium.findViewById(R.id.Button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (activity.hasOwnBilling()) {
            assertEquals(activity.getString(R.string.PremiumActivity_PurchasePremiumSuccessMessage),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(premium.isFinishing());
            // The main screen's premium button, checked earlier, hides once the purchase succeeds.
            assertFalse(button.isShown());
        } else {
            assertEquals(PremiumExplainerActivity.class.getName(),
                    shadowOf(premium).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
