/*
 * Describes one tradable symbol and its tick duration bounds, built from explicit values or from a
 * JSON object. The three flags are never set by either constructor, so callers must fill them in
 * afterwards.
 */
package app.api.dispatch;

import org.json.JSONObject;

public class TradeSymbol {
    public String displayName;
    public String name;
    public boolean exchangeOpen = false;
    public boolean hasRiseFall = false;
    public boolean hasTickDuration = false;
    public int minTicks = 0;
    public int maxTicks = 0;

    /**
     * Stores the bounds as given, with no check that minTicks is at most maxTicks.
     */
    public TradeSymbol(String name, String displayName, int minTicks, int maxTicks) {
        this.name = name;
        this.displayName = displayName;
        this.minTicks = minTicks;
        this.maxTicks = maxTicks;
    }

    /**
     * Missing keys give empty strings and zero tick bounds. exchangeOpen, hasRiseFall and hasTickDuration
     * start false from either constructor.
     */
    public TradeSymbol(JSONObject jsonObject) {
        this.name = jsonObject.optString("name") ;
        this.displayName = jsonObject.optString("display_name");
        this.minTicks = jsonObject.optInt("duration_min_ticks");
        // optInt also gives 0 for a value that isn't a number, so a maxTicks of 0 can't be told
        // apart from an absent bound.
        this.maxTicks = jsonObject.optInt("duration_max_ticks");
    }
}
