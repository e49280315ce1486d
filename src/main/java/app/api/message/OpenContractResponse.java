/*
 * Reads a proposal_open_contract payload into contract id, purchase time, buy, payout and sell
 * prices, sold flag and contract type.
 */
package app.api.message;

import org.json.JSONObject;

public class OpenContractResponse extends ApiMessage {

    public String contractId;
    public long purchaseTime;
    public double buyPrice;
    public double payout;
    public double sellPrice;
    public boolean isSold;
    public String contractType;

    public OpenContractResponse (JSONObject obj) {
        this.contractId = obj.optString("contract_id");
        this.purchaseTime = obj.optLong("purchase_time");
        this.buyPrice = obj.optDouble("buy_price");
        this.payout = obj.optDouble("payout");
        this.sellPrice = obj.optDouble("sell_price");
        obj.optString("status");
        // Only is_sold equal to 1 marks the contract sold; a missing key defaults to 0, so false.
        this.isSold = obj.optInt("is_sold", 0) == 1;
        this.contractType = obj.optString("contract_type");
    }

}
