/*
 * Keeps the OAuth token and client id from a new_account_virtual payload, each "" when its key is
 * missing.
 */
package app.api.message;

import org.json.JSONObject;

public class VirtualAccountResponse extends ApiMessage {

    public String oauthToken;
    public String clientId;

    public VirtualAccountResponse (JSONObject obj) {
        obj.optString("email");
        this.oauthToken = obj.optString("oauth_token");
        obj.optString("currency");
        this.clientId = obj.optString("client_id");
        obj.optDouble("balance");
    }

}
