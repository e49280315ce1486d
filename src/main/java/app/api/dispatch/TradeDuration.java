package app.api.dispatch;

import org.json.JSONObject;

public class TradeDuration {
    public String displayName;
    public String name;
    public boolean isSelected = false;
    public boolean isEnabled = false;
    public boolean isLocked = false;
    public int minTicks = 0;
    public int maxTicks = 0;

    public TradeDuration(String name, String displayName, int minTicks, int maxTicks) {
        this.name = name;
        this.displayName = displayName;
        this.minTicks = minTicks;
        this.maxTicks = maxTicks;
    }

    /**
     * Missing keys give empty strings and zero tick bounds. isSelected, isEnabled and isLocked
     * start false from either constructor.
     */
    public TradeDuration(JSONObject jsonObject) {
        this.name = jsonObject.optString("name") ;
        this.displayName = jsonObject.optString("display_name");
        this.minTicks = jsonObject.optInt("duration_min_ticks");
        this.maxTicks = jsonObject.optInt("duration_max_ticks");
    }
}
