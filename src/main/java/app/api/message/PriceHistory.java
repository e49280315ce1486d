package app.api.message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two arrays are sized from their own JSON arrays, so their lengths can differ.
 */
public class PriceHistory {

    public double[] prices;
    public int[] times;

    public PriceHistory(JSONObject obj) {
        JSONArray arr1 = obj.optJSONArray("prices");
        prices = new double[arr1.length()];
        for (int i = 0, l = arr1.length(); i < l; i++) {
            // Each price goes through float, so it keeps only float precision when stored as a
            // double.
            prices[i] = (float) arr1.optDouble(i);
        }
        JSONArray arr2 = obj.optJSONArray("times");
        times = new int[arr2.length()];
        for (int i = 0, l = arr2.length(); i < l; i++) {
            times[i] = arr2.optInt(i);
        }
    }

}
