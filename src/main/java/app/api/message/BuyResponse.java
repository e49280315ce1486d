/*
 * Keeps contract_id, longcode, purchase_time and buy_price from a buy payload; a numeric
 * contract_id is stored as its text, and missing keys give "", 0 or NaN.
 */
package app.api.message;

import org.json.JSONObject;

public class BuyResponse extends ApiMessage {

    public String contractId;
    public String longcode;
    public long purchaseTime;
    public double buyPrice;

    public BuyResponse(JSONObject obj) {
        this.contractId = obj.optString("contract_id");
        this.longcode = obj.optString("longcode");
        this.purchaseTime = obj.optLong("purchase_time");
        this.buyPrice = obj.optDouble("buy_price");
        obj.optDouble("payout");
    }

}
