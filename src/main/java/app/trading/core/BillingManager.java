package app.trading.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import e.a.a.a.a0;
import e.a.a.a.m;
import e.a.a.a.q;
import e.a.a.a.r;
import e.a.a.a.t;
import e.a.a.a.u;
import e.a.a.a.v;
import e.a.a.a.w;
import e.a.a.a.z;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Tracks whether the "premium" subscription is owned and holds its SKU details. connect() must run
 * first, because every other method casts billingClient.
 */
public class BillingManager implements e.a.a.a.h_2, e.a.a.a.e_2, e.a.a.a.i_2 {
    
    public interface BillingListener {
        public void onPurchaseStatusChecked();
        public void onPremiumPurchased();
    }

    public  boolean         premiumPurchased = false;

    public  e.a.a.a.c_2     billingClient;
    public  SkuDetails      premiumSkuDetails;

    public  Context         context;
    public  BillingListener listener;

    public BillingManager(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    /**
     * Throws NullPointerException if connect() was never called. The finally block sets state 3,
     * which is the state connect() reports as "already closed". This happens even if a step above
     * throws.
     */
    public void disconnect() {
        e.a.a.a.d_2 client = (e.a.a.a.d_2)billingClient;
        Objects.requireNonNull(client);

        try {
            client.d.a();

            q connection = client.h;

            if (connection != null) {
                synchronized (connection.a_4) {
                    connection.c = null;
                    connection.b = true;
                }
            }

            // h is cleared after unbinding, so a second disconnect() does not call unbindService
            // again.
            if (client.h != null && client.g != null) {
                e.d.b.c.f.h.a.a("BillingClient", "Unbinding from service.");
                client.f.unbindService(client.h);
                client.h = null;
            }

            client.g = null;

            ExecutorService executor = client.r_2;

            if (executor != null) {
                // shutdownNow interrupts running tasks, and the reference is dropped so it is not
                // shut down twice.
                executor.shutdownNow();
                client.r_2 = null;
            }
        }
        catch(Exception ex) {
            String error = String.valueOf(ex);
            e.d.b.c.f.h.a.b("BillingClient",
                    new StringBuilder(error.length() + 48).append("There was an exception while ending connection: ").append(error).toString());
        }
        finally {
            client.a_4 = 3;
        }
    }
    
    @Override
    public void b(e.a.a.a.g_2 result) {
        // This is reset first, so premiumPurchased stays false whenever the purchase query fails
        // or returns a non-zero code.
        this.premiumPurchased = false;

        // query premium sku details
        String skuType = "subs";

        List<String> skuList = new ArrayList<String>();

        skuList.add("premium");

        List<String> skus = new ArrayList<String>(skuList);

        e.a.a.a.d_2 client = (e.a.a.a.d_2)billingClient;

        if (!client.a()) {
            d(r.l, null);
        }
        else if (TextUtils.isEmpty(skuType)) {
            e.d.b.c.f.h.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            d(r.f, null);
        }
        else {
            ArrayList<t> skuParams = new ArrayList<t>();

            for (String sku : skus) {
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuParams.add(new t(sku));
            }

            // The query times out after 30 s. A null return means it was not started, and d() then
            // gets client.b() with a null list.
            if (client.e(new m(client, skuType, skuParams, this), 30000L, new w(this)) == null) {
                d(client.b(), null);
            }
        }

        // query all subscription purchases and check for premium
        e.a.a.a.d_2 purchasesClient = (e.a.a.a.d_2)billingClient;
        Purchase.PurchasesResult purchasesResult;

        if (!purchasesClient.a()) {
            purchasesResult = new Purchase.PurchasesResult(r.l, null);
        }
        else if (TextUtils.isEmpty(skuType)) {
            e.d.b.c.f.h.a.b("BillingClient", "Please provide a valid SKU type.");
            purchasesResult = new Purchase.PurchasesResult(r.f, null);
        }
        else {
            // future.get blocks whatever thread runs b() for up to 5 s. A timeout or cancellation
            // maps to r.m, and any other failure maps to r.j.
            Future future = purchasesClient.e(new e.a.a.a.k(purchasesClient, skuType), 5000L, null);

            try {
                purchasesResult = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
            }
            catch(TimeoutException | CancellationException ex) {
                purchasesResult = new Purchase.PurchasesResult(r.m, null);
            }
            catch(Exception ex) {
                purchasesResult = new Purchase.PurchasesResult(r.j, null);
            }
        }
        
        // Only a zero code lets purchases mark premium. The list is iterated without a null check.
        if(purchasesResult.b.a == 0) {
            for (Purchase purchase : purchasesResult.a) {
                // Matching is by exact productId. Acknowledgement and purchase state are not
                // looked at.
                if(purchase.c.optString("productId").equals("premium")) {
                    this.premiumPurchased = true;
                }
            }
        } 

        if(listener != null) {
            // Called after every check, including failed ones, where premiumPurchased is false.
            listener.onPurchaseStatusChecked();
        }
    }

    @Override
    public void c(e.a.a.a.g_2 result, List<Purchase> purchases) {
        if (result.a == 0 && purchases != null) {
            for(Purchase purchase : purchases) {
                // Fires once per matching purchase. premiumPurchased is not changed here.
                if(purchase.c.optString("productId").equals("premium")) {
                    if(listener != null) {
                        listener.onPremiumPurchased();
                    }
                }

                // acknowledge the purchase
                if(!purchase.c.optBoolean("acknowledged", true)) {
                    JSONObject json = purchase.c;
                    // Uses "token" if present, otherwise "purchaseToken". A missing value yields
                    // an empty string, which the isEmpty check below reports as r.i.
                    String token    = json.optString("token", json.optString("purchaseToken"));

                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }

                    e.a.a.a.a params = new e.a.a.a.a();
                    params.a = token;

                    e.a.a.a.b responseListener = new e.a.a.a.b() {
                        @Override
                        public void a(e.a.a.a.g_2 billingResult) {
                            // The acknowledge outcome is only logged and is not retried from this
                            // class.
                            Log.d("Billing", "Acknowledge result: " + billingResult.a);
                        }
                    };

                    e.a.a.a.d_2 client = (e.a.a.a.d_2)this.billingClient;

                    if (!client.a()) {
                        responseListener.a(r.l);
                    }
                    else if (TextUtils.isEmpty(params.a)) {
                        e.d.b.c.f.h.a.b("BillingClient", "Please provide a valid purchase token.");
                        responseListener.a(r.i);
                    }
                    else if (!client.m) {
                        responseListener.a(r.b);
                    }
                    else if (client.e(new z(client, params, responseListener), 30000L, new a0(responseListener)) == null) {
                        responseListener.a(client.b());
                    }
                }
            }
        }
    }

    @Override
    public void d(e.a.a.a.g_2 result, List<SkuDetails> list) {
        if(result.a == 0) {
            // When several entries match, the last one wins. On a non-zero code, the previous
            // premiumSkuDetails is kept.
            for(SkuDetails details : list) {
                if(details.a().equals("premium")) {
                    this.premiumSkuDetails = details;
                }
            }   
        }
    }

    public void connect() {
        premiumPurchased = false;
        if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
        
        // Each call creates a new client and replaces billingClient.
        e.a.a.a.d_2 client = new e.a.a.a.d_2(null, context, this);
        billingClient = client;

        // start the connection to the billing service
        if (client.a()) {
            e.d.b.c.f.h.a.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            b(r.k);
        }
        else if (client.a_4 == 1) {
            e.d.b.c.f.h.a.b("BillingClient", "Client is already in the process of connecting to billing service.");
            b(r.d);
        }
        else if (client.a_4 == 3) {
            e.d.b.c.f.h.a.b("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            b(r.l);
        }
        else {
            // State 1 marks "connecting". It goes back to 0 if no bind happens, so a later
            // connect() can try again.
            client.a_4 = 1;

            v broadcastManager      = client.d;
            u receiver              = broadcastManager.b;
            Context receiverContext = broadcastManager.a_4;
            IntentFilter filter     = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

            // The receiver is registered at most once per receiver object.
            if (!receiver.b) {
                receiverContext.registerReceiver(receiver.c.b, filter);
                receiver.b = true;
            }

            e.d.b.c.f.h.a.a("BillingClient", "Starting in-app billing setup.");

            client.h = new q(client, this);

            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");

            List<ResolveInfo> services = client.f.getPackageManager().queryIntentServices(intent, 0);

            if (services != null && !services.isEmpty()) {
                // Only the first resolved service is tried. It must belong to com.android.vending
                // and have a class name.
                ServiceInfo serviceInfo = services.get(0).serviceInfo;

                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className   = serviceInfo.name;

                    if ("com.android.vending".equals(packageName) && className != null) {
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(new ComponentName(packageName, className));
                        bindIntent.putExtra("playBillingLibraryVersion", client.b);

                        if (client.f.bindService(bindIntent, client.h, Context.BIND_AUTO_CREATE)) {
                            e.d.b.c.f.h.a.a("BillingClient", "Service was bonded successfully.");
                            // On a successful bind, this method returns without calling b().
                            return;
                        }

                        e.d.b.c.f.h.a.b("BillingClient", "Connection to Billing service is blocked.");
                    }
                    else {
                        e.d.b.c.f.h.a.b("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }

            // Reached when no service resolves or binding fails. b() then receives r.c.
            client.a_4 = 0;
            e.d.b.c.f.h.a.a("BillingClient", "Billing service unavailable on device.");
            b(r.c);
        }
    }
}
