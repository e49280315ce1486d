/*
 * Parses one JSON text message from the API into a typed object. The constructor reads msg_type,
 * then either fills error from an error object or picks a message class by msg_type and hands it
 * the matching sub-object or array. Parsed messages land in result as an ApiMessage, except price
 * history, which is not an ApiMessage and goes to history. At most one of error, result and
 * history is set, and for an unlisted msg_type none is.
 */
package app.api;

import app.api.message.ActiveSymbolsResponse;
import app.api.message.ApiMessage;
import app.api.message.AuthorizeResponse;
import app.api.message.BalanceResponse;
import app.api.message.BuyResponse;
import app.api.message.GetSettingsResponse;
import app.api.message.LandingCompanyResponse;
import app.api.message.MaltainvestAccountResponse;
import app.api.message.OpenContractResponse;
import app.api.message.PayoutCurrenciesResponse;
import app.api.message.PortfolioResponse;
import app.api.message.PriceHistory;
import app.api.message.ProfitTableResponse;
import app.api.message.ProposalResponse;
import app.api.message.RealAccountResponse;
import app.api.message.ResidenceListResponse;
import app.api.message.StatementResponse;
import app.api.message.TickResponse;
import app.api.message.TradingDurationsResponse;
import app.api.message.VerifyEmailResponse;
import app.api.message.VirtualAccountResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    /**
     * The type of the response. E.g. "buy" or "authorize".
     */
    public String msgType;

    /**
     * Set only when the message carried an error object; result and history then stay null.
     */
    public ApiError error;

    /**
     * Holds the concrete class chosen by msgType, e.g. a BalanceResponse when msgType is
     * "balance".
     */
    public ApiMessage result;

    /**
     * Filled only for msg_type "history"; result stays null in that case.
     */
    public PriceHistory history;

    /**
     * new JSONObject(str) throws JSONException unless str is a JSON object; for a listed type
     * whose payload key is missing, null is passed on to that message's constructor.
     */
    public ApiResponse(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        // optString gives "" for a missing msg_type, so the switch below matches no case and all
        // three fields stay null instead of failing.
        msgType = obj.optString("msg_type");
        JSONObject errObj = obj.optJSONObject("error");
        // The error check comes first: a message carrying both an error and a payload is treated
        // as an error and its payload is not parsed.
        if (errObj != null) {
            error = new ApiError(errObj);
        } else {
            // String matching here is exact and case-sensitive; a type not listed leaves result
            // and history null.
            switch (msgType) {
                case "authorize":
                    result = new AuthorizeResponse(obj.optJSONObject("authorize"));
                    break;
                case "landing_company":
                    result = new LandingCompanyResponse(obj.optJSONObject("landing_company"));
                    break;
                case "new_account_real":
                    result = new RealAccountResponse(obj.optJSONObject("new_account_real"));
                    break;
                case "new_account_virtual":
                    result = new VirtualAccountResponse(obj.optJSONObject("new_account_virtual"));
                    break;
                case "new_account_maltainvest":
                    result = new MaltainvestAccountResponse(obj.optJSONObject("new_account_maltainvest"));
                    break;
                case "balance":
                    result = new BalanceResponse(obj.optJSONObject("balance"));
                    break;
                // verify_email carries a number rather than an object; a missing or non-numeric
                // value becomes 0.
                case "verify_email":
                    result = new VerifyEmailResponse(obj.optInt("verify_email", 0));
                    break;
                // This type and a few below carry a JSON array rather than an object, so
                // optJSONArray is used.
                case "payout_currencies":
                    result = new PayoutCurrenciesResponse(obj.optJSONArray("payout_currencies"));
                    break;
                case "buy":
                    result = new BuyResponse(obj.optJSONObject("buy"));
                    break;
                case "statement":
                    result = new StatementResponse(obj.optJSONObject("statement"));
                    break;
                case "profit_table":
                    result = new ProfitTableResponse(obj.optJSONObject("profit_table"));
                    break;
                case "active_symbols":
                    result = new ActiveSymbolsResponse(obj.optJSONArray("active_symbols"));
                    break;
                case "tick":
                    result = new TickResponse(obj.optJSONObject("tick"));
                    break;
                case "history":
                    history = new PriceHistory(obj.optJSONObject("history"));
                    break;
                case "portfolio":
                    result = new PortfolioResponse(obj.optJSONObject("portfolio"));
                    break;
                case "proposal":
                    result = new ProposalResponse(obj.optJSONObject("proposal"));
                    break;
                case "proposal_open_contract":
                    result = new OpenContractResponse(obj.optJSONObject("proposal_open_contract"));
                    break;
                case "get_settings":
                    result = new GetSettingsResponse(obj.optJSONObject("get_settings"));
                    break;
                case "residence_list":
                    result = new ResidenceListResponse(obj.optJSONArray("residence_list"));
                    break;
                case "trading_durations":
                    result = new TradingDurationsResponse(obj.optJSONArray("trading_durations"));
                    break;
            }
        }
    }

    /**
     * Error code and text from the error object; each is "" when its key is missing.
     */
    public static class ApiError {
        public String code;
        public String message;
        public ApiError(JSONObject obj) {
            this.code = obj.optString("code");
            this.message = obj.optString("message");
        }

        @Override
        public String toString() {
            return String.format("Code: %s, Message: %s", code, message);
        }
    }

}
