/*
 * Keeps only the residence and email strings from a get_settings payload, each "" when absent.
 */
package app.api.message;

import org.json.JSONObject;

public class GetSettingsResponse extends ApiMessage {

    public String residence;
    public String email;

    public GetSettingsResponse(JSONObject obj) {
        this.residence = obj.optString("residence");
        this.email = obj.optString("email");
        obj.optString("first_name");
        obj.optString("last_name");
        obj.optBoolean("email_consent", false);
    }

}
