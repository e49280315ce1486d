/*
 * Turns the active_symbols array into a list of SymbolInfo, one per element in array order,
 * keeping each symbol's code, display name and whether its exchange is open.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveSymbolsResponse extends ApiMessage {

    public ArrayList<SymbolInfo> symbols = new ArrayList<>();

    public ActiveSymbolsResponse(JSONArray arr) {
        for (int i = 0, l = arr.length(); i < l; i++) {
            symbols.add(new SymbolInfo(arr.optJSONObject(i)));
        }
    }

    public static class SymbolInfo {
        public String displayName;
        public String symbol;
        public boolean exchangeOpen;

        public SymbolInfo(JSONObject obj) {
            this.exchangeOpen = false;
            this.displayName = obj.optString("display_name");
            this.symbol = obj.optString("symbol");
            obj.optString("market_display_name");
            obj.optString("market");
            obj.optString("submarket");
            obj.optString("submarket_display_name");
            // Any nonzero exchange_is_open counts as open, e.g. 1 gives true; a missing or
            // non-numeric value reads as 0, so false.
            this.exchangeOpen = obj.optInt("exchange_is_open") != 0;
        }
    }

}
