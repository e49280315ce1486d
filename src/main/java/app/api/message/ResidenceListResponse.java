/*
 * Turns a residence_list array into Residence entries, one per element in array order, each
 * keeping its text and value strings.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResidenceListResponse extends ApiMessage {

    public ArrayList<Residence> residences = new ArrayList<>();

    public ResidenceListResponse(JSONArray arr) {
        // Each element is expected to be a JSON object, since Residence reads keys from it
        // directly.
        for (int i = 0, l = arr.length(); i < l; i++) {
            residences.add(new Residence(arr.optJSONObject(i)));
        }
    }

    public static class Residence {
        public String text;
        public String value;
        public Residence(JSONObject obj) {
            this.text = obj.optString("text");
            this.value = obj.optString("value");
            obj.optBoolean("disabled", false);
        }
    }

}
