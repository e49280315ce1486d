// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (library 3.x),
// which no registry here serves. It answers unpaid: no SKU details and no purchases. Only a
// test's own call to setPurchaseForTest gives it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final int OK = 0;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_UNAVAILABLE = 4;

    /** The one purchase a test gave; null (no purchase) unless a test set it. */
    private static Purchase testPurchase;

    /**
     * Test-only hook: gives the stand-in a purchase of the given SKU (null takes it away). Nothing
     * but a test calls this.
     */
    public static void setPurchaseForTest(String sku) {
        if (sku == null) {
            testPurchase = null;
            return;
        }
        try {
            testPurchase = new Purchase(new JSONObject().put("productId", sku)
                    .put("purchaseToken", "test-token-" + sku).put("acknowledged", false).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** No Play Store to bind: the setup finishes at once (on the main thread), with nothing for sale. */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers with an empty list: there are no SKU details. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(code), new ArrayList<SkuDetails>());
            }
        });
    }

    /** No purchases, unless a test gave one. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<Purchase>();
        if (testPurchase != null) {
            purchases.add(testPurchase);
        }
        return new Purchase.PurchasesResult(new BillingResult(OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        if (code == OK && testPurchase != null && testPurchase.getPurchaseToken().equals(params.purchaseToken)) {
            testPurchase.acknowledged = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }

    /**
     * Opens no purchase screen. Reports the test's purchase, if any, through the
     * PurchasesUpdatedListener; otherwise reports that the item cannot be bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(!ready ? SERVICE_DISCONNECTED
                : testPurchase != null ? OK : ITEM_UNAVAILABLE);
        final List<Purchase> purchases = result.getResponseCode() == OK
                ? Collections.singletonList(testPurchase) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }
}
