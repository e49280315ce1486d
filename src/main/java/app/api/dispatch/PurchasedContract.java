/*
 * Holds one bought contract: its id, purchase time, purchase and sale prices, payout, type,
 * duration and description, read from a JSON object by fromJson.
 */
package app.api.dispatch;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedContract {

    public String id;
    public long purchaseTime;
    public double purchasePrice;
    public double payout;
    public double salePrice;
    public String type;
    public int duration;
    public String description;
    /**
     * Not read from JSON, so every contract built by fromJson starts with sold false.
     */
    public boolean sold = false;

    /**
     * Every key is required: a missing or unconvertible value makes its getter throw a
     * JSONException, which reaches the caller, and no partial contract is returned. purchase_time
     * is read as a long.
     */
    public static PurchasedContract fromJson(JSONObject json) throws JSONException {
        PurchasedContract contract = new PurchasedContract();
        contract.id = json.getString("id");
        contract.purchaseTime = json.getLong("purchase_time");
        contract.purchasePrice = json.getDouble("purchase_price");
        contract.payout = json.getDouble("payout");
        contract.salePrice = json.getDouble("sale_price");
        contract.type = json.getString("type");
        contract.duration = json.getInt("duration");
        contract.description = json.getString("description");
        return contract;
    }
}
