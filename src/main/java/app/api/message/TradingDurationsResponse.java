/*
 * Parses a trading_durations array into a tree: each MarketGroup holds Markets from its data
 * array, and each Market holds SymbolRefs and TradeDurations, which in turn hold a TradeType and a
 * list of Duration ranges. Every nested class is an inner class, created inside its parent's
 * constructor with this response as enclosing instance. Lists keep the order of their JSON arrays.
 */
package app.api.message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradingDurationsResponse extends ApiMessage {

    public ArrayList<MarketGroup> marketGroups = new ArrayList<>();

    public TradingDurationsResponse(JSONArray arr) {
        for (int i = 0, l = arr.length(); i < l; i++) {
            // One MarketGroup per array element, in order.
            marketGroups.add(new MarketGroup(arr.optJSONObject(i)));
        }   
    }

    public class TradeDurations {
        public TradeType tradeType;
        public ArrayList<Duration> durations = new ArrayList<>();
        /**
         * Expects trade_type as an object and durations as an array, as both are used without null
         * checks.
         */
        public TradeDurations(JSONObject obj) {
            tradeType = new TradeType(obj.optJSONObject("trade_type"));

            JSONArray arr = obj.optJSONArray("durations");
            for (int i = 0, l = arr.length(); i < l; i++) {
                durations.add(new Duration(arr.optJSONObject(i)));
            }
        }
    }

    public class Duration {
        public String name;
        public String displayName;
        public int min;
        public int max;
        /**
         * min and max are ints; a missing bound reads as 0.
         */
        public Duration(JSONObject obj) {
            this.name = obj.optString("name");
            this.displayName = obj.optString("display_name");
            this.min = obj.optInt("min");
            this.max = obj.optInt("max");
        }

        @Override
        public String toString() {
            // Prints e.g. "Duration: [name = x, displayName = X, min = 1, max = 10]".
            return String.format("Duration: [name = %s, displayName = %s, min = %s, max = %s]",
                    name, displayName, min, max);
        }
    }

    public class TradeType {
        public String name;
        public String displayName;
        public TradeType(JSONObject obj) {
            this.name = obj.optString("name");
            this.displayName = obj.optString("display_name");
        }

        @Override
        public String toString() {
            return String.format("TradeType: [name = %s, displayName = %s]", name, displayName);
        }
    }

    public class Market {
        public ArrayList<SymbolRef> symbols = new ArrayList<>();
        public ArrayList<TradeDurations> tradeDurations = new ArrayList<>();
        /**
         * The symbol list comes from the key "symbol", singular; it and trade_durations must both
         * be arrays.
         */
        public Market(JSONObject obj) {
            JSONArray symbolArray = obj.optJSONArray("symbol");
            for (int i = 0, l = symbolArray.length(); i < l; i++) {
                symbols.add(new SymbolRef(symbolArray.optJSONObject(i)));
            }

            JSONArray durationArray = obj.optJSONArray("trade_durations");
            for (int i = 0, l = durationArray.length(); i < l; i++) {
                tradeDurations.add(new TradeDurations(durationArray.optJSONObject(i)));
            }
        }
    }

    public class MarketGroup {
        public ArrayList<Market> markets = new ArrayList<>();
        /**
         * market and submarket must be objects and data an array; only the data entries are kept.
         */
        public MarketGroup (JSONObject obj) {
            JSONObject market = obj.optJSONObject("market");
            market.optString("name");
            market.optString("display_name");

            JSONObject submarket = obj.optJSONObject("submarket");
            submarket.optString("name");
            submarket.optString("display_name");

            JSONArray arr = obj.optJSONArray("data");
            for (int i = 0, l = arr.length(); i < l; i++) {
                markets.add(new Market(arr.optJSONObject(i)));
            }
        }
    }

    public class SymbolRef {
        public String name;
        /**
         * Keeps only the symbol name.
         */
        public SymbolRef(JSONObject obj) {
            this.name = obj.optString("name");
            obj.optString("display_name");
        }
    }

}
