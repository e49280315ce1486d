/*
 * Builds one ProfitTransaction per element of a profit_table payload's transactions array, in
 * array order, keeping each contract's id, purchase time, longcode and buy, sell and payout
 * amounts.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitTableResponse extends ApiMessage {

    public ArrayList<ProfitTransaction> transactions = new ArrayList<>();

    public ProfitTableResponse (JSONObject obj) {
        // The transactions array must be present, since length() is called on it directly.
        JSONArray arr = obj.optJSONArray("transactions");
        for (int i = 0, l = arr.length(); i < l; i++) {
            transactions.add(new ProfitTransaction(arr.optJSONObject(i)));
        }
    }

    public static class ProfitTransaction {
        public String contractId;
        public long purchaseTime;
        public String longcode;
        public double buyPrice;
        public double sellPrice;
        public double payout;
        /**
         * Missing string keys give "", a missing purchase_time gives 0 and missing amounts give
         * NaN.
         */
        public ProfitTransaction(JSONObject obj) {
            this.contractId = obj.optString("contract_id");
            obj.optString("transaction_id");
            this.purchaseTime = obj.optLong("purchase_time");
            obj.optLong("sale_time");
            this.longcode = obj.optString("longcode");
            this.buyPrice = obj.optDouble("buy_price");
            this.sellPrice = obj.optDouble("sell_price");
            this.payout = obj.optDouble("payout");
        }
    }

}
