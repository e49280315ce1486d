/*
 * Each test seeds usage, purchases or "prefs" keys before AppHost.launch, then runs the main
 * looper until a condition holds or a time passes. Usage-driven offers then depend on
 * MainActivity's sessionTimer ticks. A premium purchase set on BillingClient is static and is
 * cleared after each test. The interstitial test counts shows through the static
 * InterstitialAd.showCount and checks loading through the activity's interstitialAd.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules behind J14, J15 and J6: premium and ad thresholds, premium itself, the free trial, the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class PremiumRulesTest {

    @After
    public void noPurchase() {
        BillingClient.setPurchaseForTest(null);
    }

    /** At 300 s the button waits for the next tick; tooltip (600 s), ads (600 s) and the dialog (1200 s in the session) stay away. */
    @Test
    public void eachOfferWaitsForItsUsage() {
        // 300 seconds of total use and 1300 of the day's use are saved before the launch.
        PremiumTest.usage(300, 1300);
        MainActivity main = (MainActivity) AppHost.launch();
        View button = main.tradeView.getButtonPremium();
        AppHost.runUntil(main, 2, null);
        assertEquals(View.GONE, button.getVisibility());
        // The session reaching 10 seconds marks the next tick, and the extra second after it lets
        // the button's visibility update.
        assertTrue(AppHost.runUntil(main, 15, () -> main.sessionTimer.sessionUsageSeconds == 10));
        AppHost.runUntil(main, 1, null);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(main.getString(R.string.TradeView_Premium1), ((TextView) button).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.tooltipPremiumText)).getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DialogPremium"));
        assertEquals(View.GONE, main.findViewById(R.id.tradeAdView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.financesAdView).getVisibility());

        // The next launch shows the other variant where the app has its own billing.
        MainActivity next = (MainActivity) AppHost.controller.recreate().get();
        AppHost.runUntil(next, 2, null);
        assertEquals(next.getString(next.hasOwnBilling() ? R.string.TradeView_Premium2 : R.string.TradeView_Premium1),
                ((TextView) next.tradeView.getButtonPremium()).getText().toString());
    }

    /** A purchase keeps the button, tooltip, dialog, ads and the menu's premium item away. */
    @Test
    public void premiumHidesEveryOffer() {
        BillingClient.setPurchaseForTest("premium");
        PremiumTest.usage(1300, 1300);
        MainActivity main = (MainActivity) AppHost.launch();
        // The session starts at 1200 seconds; the wait for 1210 makes one tick pass with every
        // threshold met.
        main.sessionTimer.sessionUsageSeconds = 1200;
        assertTrue(AppHost.runUntil(main, 15, () -> main.sessionTimer.sessionUsageSeconds == 1210));
        AppHost.runUntil(main, 1, null);
        assertTrue(main.isPremium());
        assertEquals(View.GONE, main.tradeView.getButtonPremium().getVisibility());
        assertEquals("", ((TextView) main.findViewById(R.id.tooltipPremiumText)).getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DialogPremium"));
        assertEquals(View.GONE, main.findViewById(R.id.tradeAdView).getVisibility());
        assertFalse(AppHost.optionsMenu(main).findItem(R.id.action_premium).isVisible());
    }

    /** Locked signals (after the set count) open the premium dialog; within the free trial they apply. */
    @Test
    public void freeTrialUnlocksLockedSignals() {
        long now = System.currentTimeMillis();
        // The first launch lies four days back, which leaves the later signals locked and outside
        // the free trial.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putBoolean("k1", true)
                .putLong("first_launch_millis", now - 4 * DateUtils.DAY_IN_MILLIS).putLong("k3", now / 1000).commit();
        MainActivity main = (MainActivity) AppHost.launch();
        main.findViewById(R.id.action_signals).performClick();
        RecyclerView list = main.signals10MinsLayout.getRecyclerView();
        // The test waits up to 40 seconds for the list to have a row at adapter position 1.
        assertTrue(AppHost.runUntil(main, 40, () -> list.findViewHolderForAdapterPosition(1) != null));
        String asset = main.signals10MinsAdapter.signals.get(0).assetTitle;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ButtonApply).performClick();
        AppHost.runUntil(main, 1, null);
        // The locked signal opens the premium dialog and applies no indicator.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DialogPremium") != null);
        assertTrue(main.indicatorStates.isEmpty());

        // With the first launch one day back the trial holds, so the same button now applies the
        // signal to its asset.
        main.appPreferences.prefs().edit().putLong("first_launch_millis", now - DateUtils.DAY_IN_MILLIS).commit();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ButtonApply).performClick();
        assertTrue(main.indicatorStates.containsKey(asset));
    }

    /** Trades and opening the signals count alike: the fifth shows a loaded interstitial, else loads one. */
    @Test
    public void everyFifthCountedActionShowsOrLoadsTheInterstitial() {
        // The 700 seconds of total usage are meant to put ads past their 600-second threshold.
        PremiumTest.usage(700, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putBoolean("k1", true).commit();
        MainActivity main = (MainActivity) AppHost.launch();
        View call = main.findViewById(R.id.buttonCall);
        assertTrue(AppHost.runUntil(main, 40, () -> call.isShown() && call.isEnabled()));
        // showCount is static, so shows are counted from this baseline.
        int shown = InterstitialAd.showCount;
        for (int action = 1; action <= 14; action++) {
            main.findViewById(R.id.action_signals).performClick();
            main.findViewById(R.id.action_trade).performClick();
            assertEquals(shown + (action < 5 ? 0 : 1), InterstitialAd.showCount);
            // action / 5 is 0 for actions 1 to 4, 1 for 5 to 9 and 2 for 10 to 14, so the ad is
            // loaded except between the show at 5 and the reload at 10.
            assertEquals(action / 5 != 1, main.interstitialAd.isLoaded()); // shown at 5, loaded again at 10
        }
        // The trade is the fifteenth counted action and finds the ad loaded, giving a second show.
        call.performClick(); // the fifteenth: a trade
        assertEquals(shown + 2, InterstitialAd.showCount);
    }
}
