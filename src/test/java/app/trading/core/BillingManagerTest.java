/*
 * Runs BillingManager under Robolectric against a billing client whose purchase the test sets
 * through setPurchaseForTest. A listener records the manager's premiumPurchased flag each time a
 * purchase check is reported. The After hook clears the purchase so later tests start unpaid.
 */
package app.trading.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** Records premiumPurchased each time the manager reports a finished purchase check. */
    static class Recorder implements BillingManager.BillingListener {
        /**
         * This is set after the manager is built, because the manager takes the recorder in its
         * constructor. It must be set before connect, since onPurchaseStatusChecked reads it.
         */
        BillingManager manager;
        final List<Boolean> checks = new ArrayList<>();

        @Override
        public void onPurchaseStatusChecked() {
            checks.add(manager.premiumPurchased);
        }

        @Override
        public void onPremiumPurchased() {
        }
    }

    @After
    public void takePurchaseAway() {
        BillingClient.setPurchaseForTest(null);
    }

    @Test
    public void premiumOnlyAfterTheTestGaveAPurchase() {
        Recorder recorder = new Recorder();
        // The real application context from Robolectric backs the manager.
        BillingManager manager = new BillingManager(RuntimeEnvironment.getApplication(), recorder);
        recorder.manager = manager;

        // Unpaid: the check is reported with premium false and no SKU details.
        manager.connect();
        // Idling the main looper runs what connect posted to it, so the check is reported before
        // disconnect ends the connection.
        shadowOf(Looper.getMainLooper()).idle();
        manager.disconnect();
        assertEquals(1, recorder.checks.size());
        assertFalse(recorder.checks.get(0));
        assertNull(manager.premiumSkuDetails);

        // Only the test's own purchase makes the next check premium.
        BillingClient.setPurchaseForTest("premium");
        // Reconnecting after a disconnect runs a fresh check. The count of 2 shows exactly one
        // report per connect.
        manager.connect();
        shadowOf(Looper.getMainLooper()).idle();
        manager.disconnect();
        assertEquals(2, recorder.checks.size());
        assertTrue(recorder.checks.get(1));
    }
}
