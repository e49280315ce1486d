/*
 * Fetches an alert list as JSON from a URL and replaces the store's alerts with it. doInBackground
 * performs the HTTP GET off the main thread and returns the body text, or null on any network,
 * status or body failure. onPostExecute then parses it on the main thread and carries dates and
 * read flags over from stored alerts by id. It then saves, rebuilds the visible list, and
 * refreshes the activity's adapter and badge. The callback must be an AlertsUpdater and the
 * store's listener a MainActivity.AlertsCallback.
 */
package app.alerts;

import android.os.AsyncTask;
import android.util.Log;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class AlertsTask extends AsyncTask {

    public static interface AlertsListener { }

    public OkHttpClient client = new OkHttpClient();
    public AlertsListener callback;

    @Override
    public Object doInBackground(Object[] objects) {
        // Only the first argument is used as the URL.
        String[] endpoints = (String[])objects;
        String content = null;

        if(endpoints != null) {
            Request.Builder builder = new Request.Builder();
            builder.url(endpoints[0]);
            Request request = builder.build();
            Response response;
            try {
                response = client.newCall(request).execute();
            } catch(IOException e) {
                Log.e("AppAlertsAsyncTask", "Could not execute HTTP call. " + e.getMessage());
                return content;
            }

            if(response.code() != HttpURLConnection.HTTP_OK) Log.e("AppAlertsAsyncTask", "HTTP code is not 200");
            else {
                ResponseBody body = response.body();
                if(body == null) Log.e("AppAlertsAsyncTask", "No response body");
                else
                    try {
                        content = body.string();
                    } catch(IOException e) {
                        Log.e("AppAlertsAsyncTask", "Could not process response body");
                    }
            }
            // The response is closed on every path that reached it, including a non-200 status.
            response.close();
        }

        return content;
    }

    @Override
    public void onPostExecute(Object result) {
        String jsonStr = (String)result;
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

            // A malformed entry is logged and skipped, so the rest of the list still loads.
            for(int i = 0; i < count; ++i)
                try {
                    alerts.add(new Alert(jsonArray.getJSONObject(i)));
                } catch(JSONException e) {
                    Log.e("AppAlertsAsyncTask", "Malformed app alert. " + e.getMessage());
                }

            AlertsUpdater updater = (AlertsUpdater)callback;

            // keep the dates already known for alerts that were stored before
            for(Alert alert : alerts)
                for(Alert stored : updater.store.alerts)
                    if(stored.alertId == alert.alertId) {
                        if(stored.date != null) alert.date = stored.date;
                        break;
                    }

            // Read flags carry over by id, so an alert opened before stays read after a refresh;
            // ids absent from the new list are dropped along with their flags.
            HashSet<Integer> readIds = new HashSet<Integer>();
            for(Alert stored : updater.store.alerts)
                if(stored.read) readIds.add(stored.alertId);

            for(Alert alert : alerts)
                if(readIds.contains(alert.alertId)) alert.read = true;

            // An empty array clears every stored alert. save runs before refreshVisible, so dates
            // stamped on newly visible alerts reach storage only on a later save.
            updater.store.alerts.clear();
            updater.store.alerts.addAll(alerts);
            updater.store.save();
            updater.store.refreshVisible();

            MainActivity.AlertsCallback handler = (MainActivity.AlertsCallback)updater.store.listener;
            handler.activity.alertsAdapter.notifyDataSetChanged();
            handler.activity.updateAlertsBadge();
        }
    }

    public AlertsTask(AlertsListener callback) {
        this.callback = callback;
    }

}
