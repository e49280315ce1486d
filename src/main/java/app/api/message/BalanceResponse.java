/*
 * Holds the balance amount and currency from a balance payload; a missing balance reads as NaN and
 * a missing currency as "".
 */
package app.api.message;

import org.json.JSONObject;

public class BalanceResponse extends ApiMessage {

    public double balance;
    public String currency;

    public BalanceResponse(JSONObject obj) {
        this.balance = obj.optDouble("balance");
        this.currency = obj.optString("currency");
    }

}
