/*
 * Keeps every known alert plus visibleAlerts, the subset whose delay has passed, in newest-first
 * order. The constructor loads the list from the private preferences "app_alerts" under the key
 * "alerts". When nothing is stored, it seeds one default alert with id -1 and type 1 instead, then
 * builds the visible list. save writes the whole list back as a JSON array.
 */
package app.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralladex.bonustradesimulator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertStore {

    public ArrayList<Alert> alerts = new ArrayList<Alert>();
    public ArrayList<Alert> visibleAlerts = new ArrayList<Alert>();
    public Context context;
    public StoreListener listener;
    public long resumedAtSecs;
    public long usageSecs;

    public static interface StoreListener { }

    /**
     * An alert is visible once delaySecs <= usageSecs, so with usageSecs at 0 only delays of 0 or less
     * show. The list is reversed so later entries come first.
     */
    public final synchronized void refreshVisible() {
        visibleAlerts.clear();

        for(Alert alert : alerts) {
            if(alert.delaySecs <= usageSecs) {
                // The first refresh that shows an alert stamps the current time on it; that time
                // is later shown as its date and is persisted by the next save.
                if(alert.date == null) alert.date = new Date(System.currentTimeMillis());
                visibleAlerts.add(alert);
            }
        }

        Collections.reverse(visibleAlerts);
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("app_alerts", Context.MODE_PRIVATE);
    }

    public void save() {
        JSONArray array = new JSONArray();
        for(Alert alert : alerts) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("id", alert.alertId);
                obj.put("title", alert.title);
                obj.put("text", alert.text);
                obj.put("url", alert.url);
                obj.put("delay_secs", alert.delaySecs);
                obj.put("read", alert.read);
                obj.put("type", alert.type);

                // Alerts without a date omit the key, so loading leaves their date null.
                if(alert.date != null) obj.put("date", alert.date.getTime());
            } catch(JSONException e) { }
            array.put(obj);
        }

        // apply writes to disk in the background, while the in-memory preferences see the new
        // value at once.
        getPreferences().edit().putString("alerts", array.toString()).apply();
    }

    public AlertStore(Context context, StoreListener listener) {
        this.context = context;
        this.listener = listener;

        String stored = getPreferences().getString("alerts", null);
        if(stored == null) {
            Alert defaultAlert = new Alert(-1, context.getString(R.string.AppAlertDefault_Title),
                context.getString(R.string.AppAlertDefault_Text));
            defaultAlert.type = 1;
            alerts.add(defaultAlert);
        }
        else try {
            JSONArray array = new JSONArray(stored);
            int count = array.length();
            for(int i = 0; i < count; ++i) {
                JSONObject obj = array.optJSONObject(i);
                // A non-object entry is skipped. An object that fails Alert parsing, such as one
                // without an id, ends the loop and keeps only the alerts read before it.
                if(obj != null) alerts.add(new Alert(obj));
            }
        } catch(JSONException e) { }

        refreshVisible();
    }

}
