/*
 * Keeps the whole proposal object by reference alongside its payout, and returns that object's
 * JSON text from toString.
 */
package app.api.message;

import org.json.JSONObject;

public class ProposalResponse extends ApiMessage {

    public JSONObject data;
    public double payout;

    public ProposalResponse(JSONObject obj) {
        this.data = obj;
        obj.optString("longcode");
        this.payout = obj.optDouble("payout");
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
