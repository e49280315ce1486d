/*
 * Keeps a tick's symbol, epoch, quote and id; epoch is read as an int and the quote is narrowed to
 * float, so a missing quote becomes NaN.
 */
package app.api.message;

import org.json.JSONObject;

public class TickResponse extends ApiMessage {

    public String symbol;
    public int epoch;
    public float quote;
    public String tickId;

    public TickResponse (JSONObject obj) {
        this.symbol = obj.optString("symbol");
        this.epoch = obj.optInt("epoch");
        this.quote = (float) obj.optDouble("quote");
        this.tickId = obj.optString("id");
        obj.optInt("pip_size");
    }

}
