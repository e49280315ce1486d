/*
 * Copies a history payload's prices and times arrays into primitive arrays of the same lengths. It
 * does not extend ApiMessage, which is why ApiResponse stores it in a separate history field.
 */
package app.api.message;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceHistory {

    public double[] prices;
    public int[] times;

    public PriceHistory(JSONObject obj) {
        JSONArray priceArray = obj.optJSONArray("prices");
        prices = new double[priceArray.length()];
        for (int i = 0, l = priceArray.length(); i < l; i++) {
            prices[i] = (float) priceArray.optDouble(i);
        }
        JSONArray timeArray = obj.optJSONArray("times");
        times = new int[timeArray.length()];
        for (int i = 0, l = timeArray.length(); i < l; i++) {
            times[i] = timeArray.optInt(i);
        }
    }

}
