// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (library 3.x),
// which no registry here serves. It answers unpaid: no SKU details and no purchases. Only a
// test's own call to setPurchaseForTest gives it a purchase, and with it that SKU's details.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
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

    /** As the library does, a purchase is broadcast within the app to every connected client. */
    private static final String PURCHASES_UPDATED = "com.android.billingclient.api.stand_in.PURCHASES_UPDATED";

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private final BroadcastReceiver purchasesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (testPurchase != null) {
                listener.onPurchasesUpdated(new BillingResult(OK), Collections.singletonList(testPurchase));
            }
        }
    };

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** No Play Store to bind: the setup finishes at once (on the main thread), with nothing for sale. */
    public void startConnection(final BillingClientStateListener stateListener) {
        if (!ready) {
            IntentFilter filter = new IntentFilter(PURCHASES_UPDATED);
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(purchasesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else context.registerReceiver(purchasesReceiver, filter);
        }
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    public void endConnection() {
        if (ready) context.unregisterReceiver(purchasesReceiver);
        ready = false;
    }

    /** Answers with an empty list, unless a test gave a purchase of an asked SKU: then its details. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        if (code == OK && testPurchase != null && params.skusList.contains(testPurchase.getSku())) {
            try {
                details.add(new SkuDetails(new JSONObject().put("productId", testPurchase.getSku())
                        .put("type", params.skuType).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(code), details);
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
     * Opens no purchase screen. Broadcasts the test's purchase, if any, to the connected clients'
     * PurchasesUpdatedListeners; otherwise reports to this one that the item cannot be bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(!ready ? SERVICE_DISCONNECTED
                : testPurchase != null ? OK : ITEM_UNAVAILABLE);
        if (result.getResponseCode() == OK) {
            context.sendBroadcast(new Intent(PURCHASES_UPDATED).setPackage(context.getPackageName()));
            return result;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }
}
