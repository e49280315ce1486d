/*
 * Sets the stored usage past the ads' threshold through PremiumTest.usage, launches the app and
 * waits for the call button. It then checks that both banners are visible with an "Ad" text. Five
 * trades follow: the interstitial count must stay unchanged before each of the first five clicks
 * and be one higher after the fifth.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: past the ads' usage time both banners load and show, and the fifth trade shows the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannersShowAndTheFifthTradeShowsTheInterstitial() {
        PremiumTest.usage(700, 0);
        MainActivity activity = (MainActivity) AppHost.launch();
        View call = activity.findViewById(R.id.buttonCall);
        // Up to 40 seconds are allowed, because the button only shows and enables once the network
        // has answered.
        assertTrue(AppHost.runUntil(activity, 40, () -> call.isShown() && call.isEnabled()));
        for (int id : new int[]{R.id.tradeAdView, R.id.financesAdView}) {
            AdView banner = activity.findViewById(id);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        }
        // showCount is a static counter that may carry counts from other tests, so only the change
        // from this baseline is checked.
        int shown = InterstitialAd.showCount;
        for (int trade = 1; trade <= 5; trade++) {
            assertEquals(shown, InterstitialAd.showCount);
            call.performClick();
            // Waiting for the button to enable again makes each trade finish before the next
            // click, so the five are counted one by one.
            assertTrue(AppHost.runUntil(activity, 10, call::isEnabled));
        }
        assertEquals(shown + 1, InterstitialAd.showCount);
    }
}
