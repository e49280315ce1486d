/*
 * Holds the four strings from a new_account_maltainvest payload: client id, landing company name
 * and short name, and OAuth token, each "" when missing; toString prints all four.
 */
package app.api.message;

import org.json.JSONObject;

public class MaltainvestAccountResponse extends ApiMessage {

    public String clientId;
    public String landingCompany;
    public String landingCompanyShort;
    public String oauthToken;

    public MaltainvestAccountResponse(JSONObject obj) {
        this.clientId = obj.optString("client_id");
        this.landingCompany = obj.optString("landing_company");
        this.landingCompanyShort = obj.optString("landing_company_short");
        this.oauthToken = obj.optString("oauth_token");
    }

    @Override
    public String toString() {
        return String.format("clientId = %s, landingCompany = %s, landingCompanyShort = %s, " +
                "oAuthToken = %s", clientId, landingCompany, landingCompanyShort, oauthToken);
    }

}
