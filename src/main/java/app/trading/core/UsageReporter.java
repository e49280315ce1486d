/*
 * Sends a small JSON usage report by HTTP POST to a URL taken from string resources. init stores
 * the uid and URL and asks Firebase Instance ID for a token. When the token arrives, it is stored
 * and a first report is sent. sendReport does nothing until both uid and token are set.
 */
package app.trading.core;

import android.content.Context;
import android.util.Log;

import com.ralladex.bonustradesimulator.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageReporter {

    /**
     * Static state shared by the whole process, set by init and by the token callback.
     */
    public static String uid;
    public static String token;
    public static String reportUrl;

    public static OkHttpClient httpClient = new OkHttpClient();

    public static void init(Context context, String uid) {
        UsageReporter.uid = uid;
        reportUrl = context.getString(R.string.UsageReportUrl);

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        Log.d("UsageReporter", "onComplete");
                        if (task.isSuccessful() && task.getResult() != null) {
                            UsageReporter.token = task.getResult().getToken();
                            // The first report always goes out with signedIn false.
                            sendReport(false);
                        }
                    }
                });

    }

    public static void sendReport(boolean signedIn) {
        // Calls made before init or before the token arrives are dropped, not queued.
        if (uid != null && token != null) {
            JSONObject json = new JSONObject();

            try {
                json.put("uid", uid)
                        .put("token", token)
                        .put("app", "com.ralladex.bonustradesimulator")
                        .put("language", Locale.getDefault().getLanguage())
                        .put("timezone_offset_seconds",
                                TimeZone.getDefault().getRawOffset() / 1000);

                // The key is present only when signedIn is true.
                if (signedIn)
                    json.put("real_sign_in", true);

            } catch (JSONException e) {
                return;
            }

            RequestBody body = RequestBody.create(json.toString(),
                    MediaType.get("application/json; charset=utf-8"));

            Request.Builder builder = new Request.Builder();
            builder.url(reportUrl);
            builder.post(body);
            final Request request = builder.build();

            // execute() blocks until the response arrives, and Android does not allow network
            // calls on the main thread, so the request runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The response body is read as a string and logged; only IOException is
                        // caught.
                        Log.d("UsageReporter", httpClient.newCall(request).execute().body().string());
                    } catch (IOException e) {
                        Log.d("UsageReporter", "Could not send report", e);
                    }
                }
            }).start();
        }
    }
}
