/*
 * Bundles one account's login id, token, virtual flag and last traded symbol name, and turns them
 * into a JSON object.
 */
package app.api.dispatch;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {

    public String loginId;
    public String token;
    public boolean isVirtual;
    public String lastTradedSymbolName;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves the key out when lastTradedSymbolName is null, and a JSONException
            // returns the object with only the keys already set.
            json.put("loginId", loginId)
                .put("token", token)
                .put("is_virtual", isVirtual)
                .putOpt("last_traded_symbol_name", lastTradedSymbolName);
        }
        catch (JSONException e) {
        }
        return json;
    }
}
