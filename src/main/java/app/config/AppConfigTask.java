package app.config;

import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertController;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import d.b.c.g_2;

import h.b0;
import h.d0;
import h.g0;
import h.i0;
import h.n0.g.e_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the request built from params[0] off the main thread. Every failure yields null, and
 * onPostExecute then changes nothing and writes no preferences.
 */
public class AppConfigTask extends AsyncTask<String, Integer, String> {
    public b0 httpClient = new b0();
    public ConfigTarget config;

    public AppConfigTask(ConfigTarget config) {
        this.config = config;
    }

    @Override
    public String doInBackground(String... params) {
        // A null params array returns null. An empty array throws on params[0].
        if (params != null) {
            d0.a requestBuilder = new d0.a();
            requestBuilder.f(params[0]);
            d0 request = requestBuilder.a();

            g0 response;

            try {
                response = ((e_2) this.httpClient.a(request)).f();
            } catch (IOException e) {
                Log.e("AppConfigAsyncTask",
                        "Could not execute HTTP call. " + e.getMessage());
                return null;
            }

            // Any response other than 200 is dropped without reading the body.
            if (response.e_3 != 200) {
                Log.e("AppConfigAsyncTask", "HTTP code is not 200");
                return null;
            }

            i0 body = response.h;

            if (body == null) {
                Log.e("AppConfigAsyncTask", "No response body");
                return null;
            }

            // A failed body read falls through with result still null, the same as the other
            // failures.
            String result = null;
            try {
                result = body.D();
            } catch (IOException e) {
                Log.e("AppConfigAsyncTask", "Could not process response body");
            }

            return result;
        }

        return null;
    }

    @Override
    public void onPostExecute(String response) {
        // config must be an AppConfig, or this cast throws before the null check runs.
        AppConfig appConfig = (AppConfig) config;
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

        // The three fields are replaced only when binary_app_id is present. A missing min field
        // then becomes 0. A non-int binary_app_id falls back to the resource.
        if (json.has("binary_app_id")) {
            appConfig.binaryAppId = json.optInt("binary_app_id",
                    appConfig.context.getResources().getInteger(R.integer.BinaryAppId));
            appConfig.minRecommendedApk = json.optInt("min_recommended_apk");
            appConfig.minSupportedApk = json.optInt("min_supported_apk");
        }
        // Written even when the key is absent, so the stored value and the resource fallback are
        // kept.
        appConfig.context.getSharedPreferences("app_config", 0).edit()
                .putInt("binary_app_id", appConfig.binaryAppId).apply();

        AppConfig.ConfigListener listener = appConfig.listener;
        if (listener == null) {
            return;
        }
        // The listener must be a MainActivity.AppConfigCallback, or this cast throws.
        MainActivity.AppConfigCallback callback = (MainActivity.AppConfigCallback) listener;
        MainActivity activity = callback.this$0;
        // An already-set updateDialog stops a repeated run from stacking a second dialog.
        if (activity.updateDialog != null) {
            return;
        }
        AppConfig activityConfig = activity.appConfig;
        // 12 is the APK version of this build
        if (activityConfig.minSupportedApk > 12) {
            // Critical update: the dialog can't be cancelled and trading is disabled
            g_2.a builder = new g_2.a(activity);
            AlertController.b params = builder.a;
            params.m = false;
            params.d = params.a.getText(R.string.AlertCriticalAppUpdateTitle);
            builder.b(R.string.AlertCriticalAppUpdateMessage);
            builder.d(R.string.ButtonUpdate, activity.new CriticalUpdateClickListener());
            activity.updateDialog = builder.a();
            activity.updateDialog.show();
            activity.tradingService.stop();
            activity.tradeView.setTradeButtonsEnabled(false);
        } else if (activityConfig.minRecommendedApk > 12) {
            g_2.a builder = new g_2.a(activity);
            AlertController.b params = builder.a;
            params.d = params.a.getText(R.string.AlertAppUpdateTitle);
            builder.b(R.string.AlertAppUpdateMessage);
            builder.d(R.string.ButtonYesOkay, activity.new UpdateClickListener());
            builder.c(R.string.ButtonMaybeLater, null);
            activity.updateDialog = builder.a();
            activity.updateDialog.show();
        }
    }

    public interface ConfigTarget {
    }

}
