/*
 * Builds a signal summary from a JSON object, failing with JSONException when a required key is
 * missing or has the wrong type.
 */
package app.signal.info;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalInfo {

    public int signalId;
    public String name;
    public String title;
    public String assetTitle;
    public int signalsCount;
    public int winRatePercent;
    public int winRateChange;
    public int intervalSeconds;

    public SignalInfo(JSONObject data) throws JSONException {
        // A null object is reported as a JSONException, matching the failures of the get calls
        // below.
        if (data == null) {
            throw new JSONException("JSON object is null.");
        }
        // id, title, asset.title, signals_count, win_rate_percent and interval_seconds are
        // required; name defaults to null and win_rate_change to 0.
        this.signalId = data.getInt("id");
        this.name = data.optString("name", null);
        this.title = data.getString("title");
        this.assetTitle = data.getJSONObject("asset").getString("title");
        this.signalsCount = data.getInt("signals_count");
        this.winRatePercent = data.getInt("win_rate_percent");
        this.winRateChange = data.optInt("win_rate_change");
        this.intervalSeconds = data.getInt("interval_seconds");
        data.optString("description");
    }

}
