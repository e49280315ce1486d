/*
 * Builds StatementEntry objects from a statement payload's transactions array, tolerating a
 * missing array and skipping elements that are not JSON objects. Each entry records the action
 * type, time, id, amounts and longcode of one transaction.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatementResponse extends ApiMessage {

    public final ArrayList<StatementEntry> transactions = new ArrayList<>();

    public StatementResponse (JSONObject obj) {
        JSONArray arr = obj.optJSONArray("transactions");
        // A missing or non-array transactions key leaves the list empty; an element such as a bare
        // number is dropped, so the list can be shorter than the array.
        if (arr != null) {
            for (int i = 0, l = arr.length(); i < l; i++) {
                JSONObject entry = arr.optJSONObject(i);
                if (entry != null) {
                    transactions.add(new StatementEntry(entry));
                }
            }
        }
    }

    public static class StatementEntry {
        public String actionType;
        public long transactionTime;
        public long transactionId;
        public double payout;
        public String longcode;
        public double amount;
        public double balanceAfter;
        /**
         * Missing numeric keys read as 0 for the long fields and NaN for the double fields.
         */
        public StatementEntry(JSONObject obj) {
            this.actionType = obj.optString("action_type");
            this.transactionTime = obj.optLong("transaction_time");
            this.transactionId = obj.optLong("transaction_id");
            this.payout = obj.optDouble("payout");
            this.longcode = obj.optString("longcode");
            this.amount = obj.optDouble("amount");
            this.balanceAfter = obj.optDouble("balance_after");
        }
    }

}
