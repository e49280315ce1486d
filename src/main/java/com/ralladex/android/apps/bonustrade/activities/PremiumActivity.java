package com.ralladex.android.apps.bonustrade.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.ralladex.bonustradesimulator.R;

import e.a.a.a.d0;
import e.a.a.a.d_2;
import e.a.a.a.e0;
import e.a.a.a.g_2;
import e.a.a.a.j_2;
import e.a.a.a.r;
import app.trading.core.BillingManager;
import app.trading.core.main.shared.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {

    public BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium);

        if (this.isBillingAvailable())
            billingManager = new BillingManager(this, this);
        findViewById(R.id.Button).setOnClickListener(this);
        findViewById(R.id.ButtonClose).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (billingManager != null)
            billingManager.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (billingManager != null)
            billingManager.disconnect();
    }

    @Override
    public void onPremiumPurchased() {
        Toast.makeText(this, R.string.PremiumActivity_PurchasePremiumSuccessMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPurchaseStatusChecked() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button:
                if (billingManager != null) {
                    SkuDetails premiumSkuDetails = billingManager.premiumSkuDetails;
                    if (premiumSkuDetails != null) {
                        // Launch the billing flow for the premium SKU
                        e.a.a.a.c_2 billingClient = billingManager.billingClient;
                        Activity activity = (Activity) billingManager.context;
                        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                        skuDetailsList.add(premiumSkuDetails);
                        if (skuDetailsList.isEmpty()) {
                            throw new IllegalArgumentException("SkuDetails must be provided.");
                        }
                        int size = skuDetailsList.size();
                        for (int i = 0; i < size; i++) {
                            if (skuDetailsList.get(i) == null) {
                                throw new IllegalArgumentException("SKU cannot be null.");
                            }
                        }
                        if (skuDetailsList.size() > 1) {
                            SkuDetails first = skuDetailsList.get(0);
                            String type = first.b();
                            int typeCount = skuDetailsList.size();
                            for (int i = 0; i < typeCount; i++) {
                                if (!type.equals(skuDetailsList.get(i).b())) {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String packageName = first.c();
                            int packageCount = skuDetailsList.size();
                            for (int i = 0; i < packageCount; i++) {
                                if (!packageName.equals(skuDetailsList.get(i).c())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }
                        e.a.a.a.f_2 flowParams = new e.a.a.a.f_2();
                        flowParams.a = !skuDetailsList.get(0).c().isEmpty();
                        flowParams.b = null;
                        flowParams.e = null;
                        flowParams.c = null;
                        flowParams.d = null;
                        flowParams.f = 0;
                        flowParams.g = skuDetailsList;
                        flowParams.h = false;
                        d_2 client = (d_2) billingClient;
                        if (!client.a()) {
                            // failures are reported to the purchases listener
                            g_2 result = r.l;
                            ((BillingManager) client.d.b.a_4).c(result, null);
                        } else {
                            ArrayList skuList = new ArrayList<>();
                            skuList.addAll(flowParams.g);
                            SkuDetails firstDetails = (SkuDetails) skuList.get(0);
                            String skuType = firstDetails.b();
                            if (skuType.equals("subs") && !client.i) {
                                e.d.b.c.f.h.a.b("BillingClient", "Current client doesn't support subscriptions.");
                                g_2 result = r.n;
                                ((BillingManager) client.d.b.a_4).c(result, null);
                            } else {
                                String oldSku = flowParams.c;
                                if (oldSku != null && !client.j) {
                                    e.d.b.c.f.h.a.b("BillingClient", "Current client doesn't support subscriptions update.");
                                    g_2 result = r.o;
                                    ((BillingManager) client.d.b.a_4).c(result, null);
                                } else if ((flowParams.h || flowParams.b != null || flowParams.e != null
                                        || flowParams.f != 0 || flowParams.a) && !client.l) {
                                    e.d.b.c.f.h.a.b("BillingClient",
                                            "Current client doesn't support extra params for buy intent.");
                                    g_2 result = r.g;
                                    ((BillingManager) client.d.b.a_4).c(result, null);
                                } else if (skuList.size() > 1 && !client.o) {
                                    e.d.b.c.f.h.a.b("BillingClient", "Current client doesn't support multi-item purchases.");
                                    g_2 result = r.p;
                                    ((BillingManager) client.d.b.a_4).c(result, null);
                                } else {
                                    String skuListText = "";
                                    for (int i = 0; i < skuList.size(); i++) {
                                        String prefix = String.valueOf(skuListText);
                                        String item = String.valueOf(skuList.get(i));
                                        skuListText = e.a.c.a.a.h(new StringBuilder(prefix.length() + item.length()), prefix, item);
                                        if (i < skuList.size() - 1) {
                                            skuListText = String.valueOf(skuListText).concat(", ");
                                        }
                                    }
                                    e.d.b.c.f.h.a.a("BillingClient",
                                            new StringBuilder(String.valueOf(skuListText).length() + 41 + skuType.length())
                                                    .append("Constructing buy intent for ").append(skuListText)
                                                    .append(", item type: ").append(skuType).toString());
                                    Future future;
                                    if (client.l) {
                                        Bundle extraParams = new Bundle();
                                        extraParams.putString("playBillingLibraryVersion", client.b);
                                        int prorationMode = flowParams.f;
                                        if (prorationMode != 0) {
                                            extraParams.putInt("prorationMode", prorationMode);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.b)) {
                                            extraParams.putString("accountId", flowParams.b);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.e)) {
                                            extraParams.putString("obfuscatedProfileId", flowParams.e);
                                        }
                                        if (flowParams.h) {
                                            extraParams.putBoolean("vr", true);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.c)) {
                                            extraParams.putStringArrayList("skusToReplace",
                                                    new ArrayList<>(Arrays.asList(new String[]{flowParams.c})));
                                        }
                                        if (!TextUtils.isEmpty(flowParams.d)) {
                                            extraParams.putString("oldSkuPurchaseToken", flowParams.d);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extraParams.putString("oldSkuPurchaseId", null);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extraParams.putString("paymentsSessionData", null);
                                        }
                                        if (client.m && client.q) {
                                            extraParams.putBoolean("enablePendingPurchases", true);
                                        }
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> offerIds = new ArrayList<>();
                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                        int skuCount = skuList.size();
                                        boolean hasOfferIdToken = false;
                                        boolean hasOfferId = false;
                                        boolean hasOfferType = false;
                                        for (int i = 0; i < skuCount; i++) {
                                            SkuDetails details = (SkuDetails) skuList.get(i);
                                            if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                                skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                            }
                                            String offerIdToken = "";
                                            try {
                                                offerIdToken = new JSONObject(details.a).optString("offer_id_token");
                                            } catch (JSONException ex) {
                                                // an unparsable entry keeps an empty offer token
                                            }
                                            String offerId = details.b.optString("offer_id");
                                            int offerType = details.b.optInt("offer_type");
                                            offerIdTokens.add(offerIdToken);
                                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(offerId);
                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                            offerTypes.add(Integer.valueOf(offerType));
                                            hasOfferType |= offerType != 0;
                                        }
                                        if (!skuDetailsTokens.isEmpty()) {
                                            extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (hasOfferIdToken) {
                                            if (!client.o) {
                                                g_2 result = r.h;
                                                ((BillingManager) client.d.b.a_4).c(result, null);
                                                return;
                                            }
                                            extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        }
                                        if (hasOfferId) {
                                            extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }
                                        if (hasOfferType) {
                                            extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }
                                        boolean hasSkuPackageName;
                                        if (!TextUtils.isEmpty(firstDetails.c())) {
                                            extraParams.putString("skuPackageName", firstDetails.c());
                                            hasSkuPackageName = true;
                                        } else {
                                            hasSkuPackageName = false;
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extraParams.putString("accountName", null);
                                        }
                                        if (skuList.size() > 1) {
                                            ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                            for (int i = 1; i < skuList.size(); i++) {
                                                additionalSkus.add(((SkuDetails) skuList.get(i)).a());
                                            }
                                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                        }
                                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                            String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                            extraParams.putString("proxyPackage", proxyPackage);
                                            try {
                                                extraParams.putString("proxyPackageVersion",
                                                        client.e_3.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException ex) {
                                                extraParams.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        int apiVersion = client.p && hasSkuPackageName ? 15 : client.m ? 9 : flowParams.h ? 7 : 6;
                                        future = client.e(new d0(client, apiVersion, firstDetails, skuType, flowParams, extraParams), 5000L, null);
                                    } else {
                                        future = oldSku != null ? client.e(new e0(client, flowParams, firstDetails), 5000L, null)
                                                : client.e(new j_2(client, firstDetails, skuType), 5000L, null);
                                    }
                                    try {
                                        Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = e.d.b.c.f.h.a.d(buyIntentBundle, "BillingClient");
                                        e.d.b.c.f.h.a.e(buyIntentBundle, "BillingClient");
                                        if (responseCode != 0) {
                                            e.d.b.c.f.h.a.b("BillingClient",
                                                    new StringBuilder(52)
                                                            .append("Unable to buy item, Error response code: ").append(responseCode)
                                                            .toString());
                                            g_2 result = new g_2();
                                            result.a = responseCode;
                                            client.d(result);
                                            return;
                                        }
                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT",
                                                (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                        activity.startActivity(intent);
                                    } catch (TimeoutException | CancellationException ex) {
                                        e.d.b.c.f.h.a.b("BillingClient",
                                                new StringBuilder(String.valueOf(skuListText).length() + 68)
                                                        .append("Time out while launching billing flow: ; for sku: ").append(skuListText)
                                                        .append("; try to reconnect").toString());
                                        g_2 result = r.m;
                                        ((BillingManager) client.d.b.a_4).c(result, null);
                                    } catch (Exception ex) {
                                        e.d.b.c.f.h.a.b("BillingClient",
                                                new StringBuilder(String.valueOf(skuListText).length() + 69)
                                                        .append("Exception while launching billing flow: ; for sku: ")
                                                        .append(skuListText).append("; try to reconnect").toString());
                                        g_2 result = r.l;
                                        ((BillingManager) client.d.b.a_4).c(result, null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    startActivity(new Intent(this, PremiumExplainerActivity.class));
                }
                break;
            case R.id.ButtonClose:
                finish();
                break;
        }
    }
}
