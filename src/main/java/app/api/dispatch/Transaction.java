/*
 * Plain record of one account transaction. It is filled either field by field through the empty
 * constructor or from a JSON object, where missing keys fall back to defaults.
 */
package app.api.dispatch;

import java.util.Date;

import org.json.JSONObject;

public class Transaction {
    public Date date;
    public long id ;
    public String action;
    public double amount;
    public double payout ;
    public double balance;
    public String description;

    public Transaction () {

    }

    public Transaction(JSONObject jsonObject) {
        // Date takes this value as milliseconds, so a missing key gives 0, the epoch.
        this.date  = new Date(jsonObject.optLong("date"));
        this.id = jsonObject.optLong("id");
        this.action = jsonObject.optString("action");
        this.amount = jsonObject.optDouble("amount",0.0);
        // Unlike amount, a missing payout or balance becomes NaN.
        this.payout = jsonObject.optDouble("payout");
        this.balance = jsonObject.optDouble("balance");
        this.description = jsonObject.optString("description");
    }
}
