/*
 * Copies the payout_currencies array into a list of strings in array order, converting any
 * non-string element to its text.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;

public class PayoutCurrenciesResponse extends ApiMessage {

    public ArrayList<String> currencies = new ArrayList<>();

    public PayoutCurrenciesResponse (JSONArray arr) {
        for (int i = 0, l = arr.length(); i < l; i++) {
            currencies.add(arr.optString(i));
        }
    }

}
