package app.trading.core;

import android.content.Context;
import android.util.Log;

import com.ralladex.bonustradesimulator.R;
import com.google.firebase.iid.FirebaseInstanceId;

import e.d.b.c.i.d_2;
import e.d.b.c.i.i_2;
import e.d.b.c.i.k;
import e.d.d.c_2;
import e.d.d.q.o;

import h.a0;
import h.b0;
import h.d0;
import h.f0;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageReporter {

    public static String uid;
    public static String token;
    public static String reportUrl;

    public static b0 httpClient = new b0();

    /**
     * A report is sent only after the token request completes successfully and supplies a token.
     */
    public static void init(Context context, String uid) {
        UsageReporter.uid = uid;
        reportUrl = context.getString(R.string.UsageReportUrl);

        FirebaseInstanceId.getInstance(c_2.b()).f().b(k.a,
                new d_2<o>() {
                    @Override
                    public void a(i_2<o> task) {
                        Log.d("UsageReporter", "onComplete");
                        if (task.l() && task.h() != null) {
                            UsageReporter.token = task.h().a();
                            sendReport(false);
                        }
                    }
                });

    }

    public static void sendReport(boolean signedIn) {
        // Calls made before both uid and token are set are dropped, not queued.
        if (uid != null && token != null) {
            JSONObject json = new JSONObject();

            try {
                // getRawOffset ignores daylight saving; UTC+5:30 gives 19800.
                json.put("uid", uid)
                        .put("token", token)
                        .put("app", "com.ralladex.bonustradesimulator")
                        .put("language", Locale.getDefault().getLanguage())
                        .put("timezone_offset_seconds",
                                TimeZone.getDefault().getRawOffset() / 1000);

                // The key is left out entirely when signedIn is false.
                if (signedIn)
                    json.put("real_sign_in", true);

            } catch (JSONException e) {
                return;
            }

            f0 body = f0.c(json.toString(),
                    a0.b("application/json; charset=utf-8"));

            d0.a builder = new d0.a();
            builder.f(reportUrl);
            builder.d(body);
            final d0 request = builder.a();

            // The request runs on its own thread so the caller never blocks. Failures are only
            // logged and never retried.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("UsageReporter", httpClient.a(request).f().h.D());
                    } catch (IOException e) {
                        Log.d("UsageReporter", "Could not send report", e);
                    }
                }
            }).start();
        }
    }
}
