/*
 * Parses a landing_company payload into top-level fields plus optional financial and gaming
 * CompanyInfo objects, each of which nests a Requirements list. CompanyInfo and Requirements are
 * inner classes, built here with this response as their enclosing instance. Missing strings become
 * "" and a missing minimum_age becomes 0.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandingCompanyResponse extends ApiMessage {

    public CompanyInfo financialCompany;
    public CompanyInfo gamingCompany;
    public String companyId;
    public int minimumAge;
    public String name;
    public String virtualCompany;

    public LandingCompanyResponse(JSONObject obj) {
        // has() decides whether each company is built, so an absent key leaves the field null
        // rather than producing an empty CompanyInfo.
        if (obj.has("financial_company")) {
            financialCompany = new CompanyInfo(obj.optJSONObject("financial_company"));
        }
        if (obj.has("gaming_company")) {
            gamingCompany = new CompanyInfo(obj.optJSONObject("gaming_company"));
        }
        companyId = obj.optString("id");
        minimumAge = obj.optInt("minimum_age");
        name = obj.optString("name");
        virtualCompany = obj.optString("virtual_company");
    }

    /**
     * Allowed currencies and markets are optional, and a missing array leaves its list empty; the
     * requirements object, by contrast, is handed straight to Requirements, which reads from it.
     */
    public class CompanyInfo {
        public String country;
        public ArrayList<String> legalAllowedCurrencies = new ArrayList<>();
        public ArrayList<String> legalAllowedMarkets = new ArrayList<>();
        public String legalDefaultCurrency;
        public String name;
        public Requirements requirements;
        public String shortcode;
        public CompanyInfo(JSONObject obj) {
            this.country = obj.optString("country");

            JSONArray currencies = obj.optJSONArray("legal_allowed_currencies");
            if (currencies != null) {
                for (int i = 0, l = currencies.length(); i < l; i++) {
                    legalAllowedCurrencies.add(currencies.optString(i));
                }
            }

            JSONArray markets = obj.optJSONArray("legal_allowed_markets");
            if (markets != null) {
                for (int i = 0, l = markets.length(); i < l; i++) {
                    legalAllowedMarkets.add(markets.optString(i));
                }
            }

            legalDefaultCurrency = obj.optString("legal_default_currency");
            name = obj.optString("name");
            requirements = new Requirements(obj.optJSONObject("requirements"));
            shortcode = obj.optString("shortcode");
        }

        @Override
        public String toString() {
            return String.format("FinancialCompany: country = %s, legalAllowedCurrencies = %s, " +
                    "legalAllowedMarkets = %s, legalDefaultCurrency = %s, name = %s, " +
                    "requirements = %s, shortcode = %s",
                    country, legalAllowedCurrencies, legalAllowedMarkets, legalDefaultCurrency,
                    name, requirements, shortcode);
        }
    }

    public class Requirements {
        public ArrayList<String> signup = new ArrayList<>();
        /**
         * A missing signup array leaves the list empty.
         */
        public Requirements(JSONObject obj) {
            JSONArray arr = obj.optJSONArray("signup");
            if (arr != null) {
                for (int i = 0, l = arr.length(); i < l; i++) {
                    signup.add(arr.optString(i));
                }
            }
        }

        @Override
        public String toString() {
            // Each entry is followed by ", ", so signup [a, b] prints as "Requirements: [a, b, ]"
            // and an empty list as "Requirements: []".
            StringBuilder str = new StringBuilder("Requirements: [");
            for (String s : signup) {
                str.append(s);
                str.append(", ");
            }
            str.append("]");
            return str.toString();
        }
    }

    @Override
    public String toString() {
        // Prints financialCompany through its own toString, or "null" when it is absent;
        // gamingCompany is not printed.
        return String.format("financialCompany = %s, id = %s, minimumAge = %s, name = %s, " +
                "virtualCompany = %s", financialCompany, companyId, minimumAge, name, virtualCompany);
    }
}
