/*
 * Keeps the OAuth token and client id from a new_account_real payload; either is "" when its key
 * is missing.
 */
package app.api.message;

import org.json.JSONObject;

public class RealAccountResponse extends ApiMessage {

    public String oauthToken;
    public String clientId;

    public RealAccountResponse(JSONObject obj) {
        this.oauthToken = obj.optString("oauth_token");
        obj.optString("landing_company");
        obj.optString("landing_company_short");
        this.clientId = obj.optString("client_id");
    }

}
