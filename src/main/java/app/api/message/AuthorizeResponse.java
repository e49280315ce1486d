/*
 * Reads an authorize payload into account fields, the list of upgradeable landing companies and
 * one AccountInfo per account_list entry. Missing string keys become "" and a missing balance
 * becomes NaN.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorizeResponse extends ApiMessage {

    public String landingCompanyName;
    public String loginId;
    public double balance;
    public String currency;
    public String fullName;
    public String email;
    public boolean virtual;
    public String country;
    /**
     * One entry per account_list element, in array order.
     */
    public ArrayList<AccountInfo> accounts = new ArrayList<>();
    public ArrayList<String> upgradeableLandingCompanies = new ArrayList<>();

    /**
     * Expects both upgradeable_landing_companies and account_list to be present as arrays, since
     * the loops call length() on them without a null check.
     */
    public AuthorizeResponse(JSONObject obj) {
        this.landingCompanyName = obj.optString("landing_company_name");
        obj.optString("landing_company_fullname");
        this.loginId = obj.optString("loginid");
        this.balance = obj.optDouble("balance");
        this.currency = obj.optString("currency");
        this.fullName = obj.optString("fullname");
        this.email = obj.optString("email");
        // Only exactly 1 counts as virtual: 0, a missing key (default 0) or any other number such
        // as 2 gives false.
        this.virtual = obj.optInt("is_virtual", 0) == 1;
        this.country = obj.optString("country");

        JSONArray upgradeableLandingCompanies = obj.optJSONArray("upgradeable_landing_companies");
        for (int i = 0, l = upgradeableLandingCompanies.length(); i < l; i++) {
            // Non-string elements are stored as their text form, as optString converts them.
            this.upgradeableLandingCompanies.add(upgradeableLandingCompanies.optString(i));
        }

        JSONArray accountList = obj.optJSONArray("account_list");
        for (int i = 0, l = accountList.length(); i < l; i++) {
            this.accounts.add(new AccountInfo(accountList.optJSONObject(i)));
        }
    }

    public static class AccountInfo {
        public AccountInfo(JSONObject obj) {
            obj.optString("currency");
            obj.optInt("is_disabled");
            obj.optInt("is_virtual");
            obj.optString("landing_company_name");
            obj.optString("loginid");
        }
    }

    @Override
    public String toString() {
        // Labels the output AuthorizationResponse and leaves out the two lists.
        return String.format("AuthorizationResponse: landingCompanyName = %s, " +
                "loginId = %s, balance = %s, currency = %s, fullName = %s, email = %s, " +
                "isVirtual = %s, country = %s",
                landingCompanyName, loginId, balance, currency, fullName, email,
                virtual, country);
    }

}
