/*
 * Checks the main menu: each item starts its activity, and the share item wraps a send intent with
 * the share text and the store or app link. A second launch with a premium purchase must hide the
 * premium item. open clears the recorded intents, selects the item and returns what it started.
 * The purchase set on BillingClient is static, so the @After method clears it for later tests.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.ralladex.android.apps.bonustrade.activities.AboutActivity;
import com.ralladex.android.apps.bonustrade.activities.HelpActivity;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.apps.bonustrade.activities.PremiumActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the menu opens Help, About, a share chooser with the app's link and Premium; Premium hides when premium. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void noPurchase() {
        // The purchase is static state on BillingClient, so it is cleared after each test.
        BillingClient.setPurchaseForTest(null);
    }

    @Test
    public void menuOpensItsScreensSharesTheLinkAndHidesPremiumWhenPaid() {
        MainActivity activity = (MainActivity) AppHost.launch();
        // The premium item is not visible at once, so the test waits up to 10 seconds for it.
        assertTrue(AppHost.runUntil(activity, 10, () -> AppHost.optionsMenu(activity).findItem(R.id.action_premium).isVisible()));
        assertEquals(HelpActivity.class.getName(), open(activity, R.id.action_help).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), open(activity, R.id.action_about).getComponent().getClassName());
        assertEquals(PremiumActivity.class.getName(), open(activity, R.id.action_premium).getComponent().getClassName());
        Intent chooser = open(activity, R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The full app shares its own link; the other build shares the store link for its package.
        String link = activity.getResources().getBoolean(R.bool.IsFullApp) ? activity.getString(R.string.AppUrl)
                : activity.getString(R.string.GooglePlayUrl, "com.ralladex.bonustradesimulator");
        assertEquals(activity.getString(R.string.ShareWithFriendsEmailText) + "\n\n" + link,
                send.getStringExtra(Intent.EXTRA_TEXT));

        BillingClient.setPurchaseForTest("premium");
        MainActivity paid = (MainActivity) AppHost.launch();
        // Three seconds let the purchase reach the menu before it is checked.
        AppHost.runUntil(paid, 3, null);
        assertFalse(AppHost.optionsMenu(paid).findItem(R.id.action_premium).isVisible());
    }

    static Intent open(Activity activity, int item) {
        shadowOf(activity).clearNextStartedActivities();
        // onOptionsItemSelected must report the item as handled.
        assertTrue(activity.onOptionsItemSelected(AppHost.optionsMenu(activity).findItem(item)));
        return shadowOf(activity).getNextStartedActivity();
    }
}
