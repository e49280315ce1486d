package app.alerts;

import android.os.AsyncTask;
import android.util.Log;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import h.b0;
import h.d0;
import h.g0;
import h.i0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches the alert list from endpoints[0] in the background, then replaces the stored alerts on
 * the main thread.
 */
public class AlertsTask extends AsyncTask {

    public static interface AlertsListener { }

    public b0 client = new b0();
    public AlertsListener callback;

    @Override
    public Object doInBackground(Object[] objects) {
        // Only the first endpoint is used. Null parameters return null, and onPostExecute then
        // does nothing.
        String[] endpoints = (String[])objects;
        String content = null;

        if(endpoints != null) {
            d0.a b = new d0.a();
            d0.a builder = b;
            b.f(endpoints[0]);
            d0 request = builder.a();
            g0 response;
            try {
                // the call declares no checked exception, yet it may fail with an IOException
                if(false) throw (IOException)null;
                response = ((h.n0.g.e_2)client.a(request)).f();
            } catch(IOException e) {
                Log.e("AppAlertsAsyncTask", "Could not execute HTTP call. " + e.getMessage());
                return content;
            }

            // A status other than 200 is treated as failure and returns null.
            if(response.e_3 != 200) Log.e("AppAlertsAsyncTask", "HTTP code is not 200");
            else {
                i0 body = response.h;
                if(body == null) Log.e("AppAlertsAsyncTask", "No response body");
                else
                    try {
                        content = body.D();
                    } catch(IOException e) {
                        Log.e("AppAlertsAsyncTask", "Could not process response body");
                    }
            }
        }

        return content;
    }

    @Override
    public void onPostExecute(Object result) {
        String jsonStr = (String)result;
        // null means the fetch failed, and the stored alerts are left untouched.
        if(jsonStr != null) {
            JSONArray jsonArray;

            try {
                jsonArray = new JSONArray(jsonStr);
            } catch(JSONException e) {
                Log.e("AppAlertsAsyncTask", "Could not parse JSON response");
                return;
            }

            ArrayList<Alert> alerts = new ArrayList<Alert>();
            int count = jsonArray.length();

            // A malformed entry is skipped alone and the rest are kept.
            for(int i = 0; i < count; ++i)
                try {
                    alerts.add(new Alert(jsonArray.getJSONObject(i)));
                } catch(JSONException e) {
                    Log.e("AppAlertsAsyncTask", "Malformed app alert. " + e.getMessage());
                }

            // callback must be an AlertsUpdater.
            AlertsUpdater updater = (AlertsUpdater)callback;

            // keep the dates already known for alerts that were stored before
            for(Alert alert : alerts)
                for(Alert stored : updater.store.alerts)
                    if(stored.alertId == alert.alertId) {
                        // A stored date wins over the server's. The server date is kept only for
                        // new ids or stored alerts without one.
                        if(stored.date != null) alert.date = stored.date;
                        break;
                    }

            // An alert stays read if either the stored copy or the server says so.
            HashSet<Integer> readIds = new HashSet<Integer>();
            for(Alert stored : updater.store.alerts)
                if(stored.read) readIds.add(stored.alertId);

            for(Alert alert : alerts)
                if(readIds.contains(alert.alertId)) alert.read = true;

            // The merges above read the old list, so they must run before it is cleared.
            updater.store.alerts.clear();
            updater.store.alerts.addAll(alerts);
            updater.store.save();
            // The visible list is rebuilt before the adapter is notified, since the adapter reads
            // it.
            updater.store.refreshVisible();

            MainActivity.AlertStoreHandler handler = (MainActivity.AlertStoreHandler)updater.store.listener;
            handler.this$0.alertsAdapter.notifyDataSetChanged();
            handler.this$0.onAlertsChanged();
        }
    }

    public AlertsTask(AlertsListener callback) {
        this.callback = callback;
    }

}
