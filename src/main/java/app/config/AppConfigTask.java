/*
 * Fetches a JSON config over HTTP on a background thread and applies it on the main thread.
 * doInBackground returns the body text only for a 200 response with a readable body, and null
 * otherwise. onPostExecute parses that text into the AppConfig passed as the target and saves
 * binaryAppId to the "app_config" preferences. Then, if the listener wraps a MainActivity that
 * shows no dialog yet, it compares the activity's minimum APK values with 12 and shows either a
 * blocking or an optional update dialog.
 */
package app.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;


import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AlertDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigTask extends AsyncTask<String, Integer, String> {
    public OkHttpClient httpClient = new OkHttpClient();
    /**
     * Must be an AppConfig, because onPostExecute casts it without a check.
     */
    public ConfigTarget config;

    public AppConfigTask(ConfigTarget config) {
        this.config = config;
    }

    @Override
    public String doInBackground(String... params) {
        if (params != null) {
            Request.Builder requestBuilder = new Request.Builder();
            // Only params[0] is used, as the URL. An empty array throws.
            requestBuilder.url(params[0]);
            Request request = requestBuilder.build();

            Response response;

            try {
                response = this.httpClient.newCall(request).execute();
            } catch (IOException e) {
                Log.e("AppConfigAsyncTask",
                        "Could not execute HTTP call. " + e.getMessage());
                return null;
            }

            // Any status other than 200, including other 2xx codes, yields null, so the config is
            // left unchanged.
            if (response.code() != HttpURLConnection.HTTP_OK) {
                Log.e("AppConfigAsyncTask", "HTTP code is not 200");
                // The body is never read on this path, so closing here releases the connection.
                response.close();
                return null;
            }

            ResponseBody body = response.body();

            if (body == null) {
                Log.e("AppConfigAsyncTask", "No response body");
                return null;
            }

            String result = null;
            try {
                // string() reads the whole body and closes it. A read failure leaves result null.
                result = body.string();
            } catch (IOException e) {
                Log.e("AppConfigAsyncTask", "Could not process response body");
            }

            return result;
        }

        // Null params skip the request entirely.
        return null;
    }

    @Override
    public void onPostExecute(String response) {
        // The cast runs before the null check, so a target that is not an AppConfig throws even
        // when the fetch failed.
        AppConfig appConfig = (AppConfig) config;
        // A failed fetch leaves the config and the preferences untouched and shows no dialog.
        if (response == null) {
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Log.e("AppConfig", "Could not parse JSON response");
            return;
        }

        // Without binary_app_id, the two minimum keys are ignored and the current values stay.
        // With it, an absent minimum key becomes 0, and an absent or non-numeric binary_app_id
        // falls back to the resource default.
        if (json.has("binary_app_id")) {
            appConfig.binaryAppId = json.optInt("binary_app_id",
                    appConfig.context.getResources().getInteger(R.integer.BinaryAppId));
            appConfig.minRecommendedApk = json.optInt("min_recommended_apk");
            appConfig.minSupportedApk = json.optInt("min_supported_apk");
        }
        // binaryAppId is written back even when the JSON lacked it, so it rewrites the value
        // loaded at construction.
        appConfig.context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putInt("binary_app_id", appConfig.binaryAppId).apply();

        AppConfig.ConfigListener listener = appConfig.listener;
        if (listener == null) {
            return;
        }
        // The listener must be a MainActivity.AppConfigListener, or this cast throws.
        MainActivity.AppConfigListener callback = (MainActivity.AppConfigListener) listener;
        MainActivity activity = callback.activity;
        // An already-set alertDialog stops a repeated run from stacking a second dialog.
        if (activity.alertDialog != null) {
            return;
        }
        // The thresholds come from activity.appConfig, not from the config just updated, and the
        // two agree only when the activity holds this same instance.
        AppConfig activityConfig = activity.appConfig;
        // 12 is the APK version of this build
        if (activityConfig.minSupportedApk > 12) {
            // Critical update: the dialog can't be cancelled and trading is disabled
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.AlertCriticalAppUpdateTitle);
            builder.setMessage(R.string.AlertCriticalAppUpdateMessage);
            builder.setPositiveButton(R.string.ButtonUpdate, activity.new ExitToStoreListener());
            activity.alertDialog = builder.create();
            activity.alertDialog.show();
            activity.binaryApiClient.disconnect();
            activity.tradeView.setTradeButtonsEnabled(false);
        } else if (activityConfig.minRecommendedApk > 12) {
            // This branch is reached only when minSupportedApk is at most 12. For example,
            // minRecommendedApk 13 shows this dismissible prompt, while 12 or lower shows nothing
            // and leaves alertDialog null.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.AlertAppUpdateTitle);
            builder.setMessage(R.string.AlertAppUpdateMessage);
            builder.setPositiveButton(R.string.ButtonYesOkay, activity.new OpenStoreListener());
            // A null listener on the negative button makes it simply close the dialog.
            builder.setNegativeButton(R.string.ButtonMaybeLater, null);
            activity.alertDialog = builder.create();
            activity.alertDialog.show();
        }
    }

    /**
     * Marker interface with no methods. AppConfig implements it so that it can be passed as the
     * target.
     */
    public interface ConfigTarget {
    }

}
