/*
 * Builds one ContractSummary per element of a portfolio payload's contracts array, in array order.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortfolioResponse extends ApiMessage {

    public ArrayList<ContractSummary> contracts = new ArrayList<>();

    /**
     * Expects contracts to be present as an array, since its length() is read without a null
     * check.
     */
    public PortfolioResponse (JSONObject obj) {
        JSONArray arr = obj.optJSONArray("contracts");
        for (int i = 0, l = arr.length(); i < l; i++) {
            contracts.add(new ContractSummary(arr.optJSONObject(i)));
        }
    }

    public static class ContractSummary {
        public ContractSummary(JSONObject obj) {
            obj.optString("contract_id");
            obj.optString("transaction_id");
            obj.optString("longcode");
        }
    }
}
