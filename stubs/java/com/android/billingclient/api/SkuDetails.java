// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails. The billing
// stand-in hands one out only for the SKU of a purchase a test gave.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
