/*
 * Connects to the billing library, and on setup checks the owned subscriptions for the "premium"
 * SKU and asks for that SKU's details asynchronously. It is also the purchases listener: it
 * reports new premium purchases and acknowledges any unacknowledged purchase. Library callbacks
 * arrive through the three interfaces it implements, and results go to a BillingListener that may
 * be null.
 */
package app.trading.core;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether the "premium" subscription is owned and holds its SKU details. connect() must run
 * first, because every other method uses billingClient.
 */
public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {
    
    public interface BillingListener {
        public void onPurchaseStatusChecked();
        public void onPremiumPurchased();
    }

    /**
     * connect() and setup both reset this, so it is true only after an OK purchase query listed a
     * premium purchase.
     */
    public  boolean         premiumPurchased = false;

    public  BillingClient   billingClient;
    /**
     * Stays null until onSkuDetailsResponse gets an OK result containing "premium"; an earlier
     * value is kept if a later query fails.
     */
    public  SkuDetails      premiumSkuDetails;

    public  Context         context;
    public  BillingListener listener;

    public BillingManager(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * Throws NullPointerException if connect() was never called.
     */
    public void disconnect() {
        billingClient.endConnection();
    }
    
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The setup result code is not inspected: the queries and the listener call below run for
        // any setup outcome, and the flag stays false when the purchase query is not OK.
        this.premiumPurchased = false;

        // query premium sku details
        String skuType = "subs";

        List<String> skuList = new ArrayList<String>();

        skuList.add("premium");

        // The details arrive later in onSkuDetailsResponse, possibly after the listener below has
        // been told the purchase status.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(skuType).build(), this);

        // query all subscription purchases and check for premium
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        
        // 0 is the library's OK response code; on any other code the flag stays false.
        if(purchasesResult.getResponseCode() == 0) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if(purchase.getSku().equals("premium")) {
                    this.premiumPurchased = true;
                }
            }
        } 

        if(listener != null) {
            listener.onPurchaseStatusChecked();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The purchase list can be null, hence the check; non-OK results are ignored.
        if (result.getResponseCode() == 0 && purchases != null) {
            for(Purchase purchase : purchases) {
                // The listener fires for each premium entry, whatever its purchase state, and
                // before acknowledgement.
                if(purchase.getSku().equals("premium")) {
                    if(listener != null) {
                        listener.onPremiumPurchased();
                    }
                }

                // acknowledge the purchase
                if(!purchase.isAcknowledged()) {
                    // Every unacknowledged purchase in the list is acknowledged, premium or not;
                    // the outcome is only logged.
                    String token    = purchase.getPurchaseToken();

                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();

                    AcknowledgePurchaseResponseListener responseListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.d("Billing", "Acknowledge result: " + billingResult.getResponseCode());
                        }
                    };

                    billingClient.acknowledgePurchase(params, responseListener);
                }
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
        // Only OK results are scanned; if several entries match, the last "premium" one wins.
        if(result.getResponseCode() == 0) {
            for(SkuDetails details : list) {
                if(details.getSku().equals("premium")) {
                    this.premiumSkuDetails = details;
                }
            }   
        }
    }

    public void connect() {
        // Cleared before the client is built, so a reconnect starts from not purchased.
        premiumPurchased = false;
        if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        
        // This object becomes the purchases listener, so onPurchasesUpdated receives every
        // purchase update from this client.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

        // start the connection to the billing service
        billingClient.startConnection(this);
    }

    /**
     * Nothing reconnects here; a new connect() call builds a fresh client.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
