package app.api.dispatch;

import android.os.AsyncTask;
import android.util.Log;

import h.a0;
import h.b0;
import h.d0;
import h.e0;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Builds a request from params[0] with params[1] as the JSON body. Fewer than two params throws
 * ArrayIndexOutOfBoundsException before any request is made.
 */
public class ErrorReporter extends AsyncTask<String, Integer, Void> {
    @Override
    public Void doInBackground(String... params) {

        b0.a builder = new b0.a();
        b0 httpClient = new b0(builder);

        a0 mediaType = a0.b("application/json");
        String content = params[1];
        // Encode with the media type's charset; without one, UTF-8 is used and added to the media type
        Charset charset = StandardCharsets.UTF_8;
        if (mediaType != null) {
            Charset mediaCharset = mediaType.a(null);
            if (mediaCharset == null) {
                mediaType = a0.a.b(mediaType + "; charset=utf-8");
            } else {
                charset = mediaCharset;
            }
        }
        byte[] bytes = content.getBytes(charset);
        int length = bytes.length;
        h.n0.c_2.b(bytes.length, 0, length);
        e0 body = new e0(bytes, mediaType, length, 0);
        d0.a requestBuilder = new d0.a();
        requestBuilder.f(params[0]);
        requestBuilder.d(body);
        d0 request = requestBuilder.a();

        // Only IOException is caught and logged. The task always returns null, so callers never
        // learn whether the report went out.
        try {
            h.n0.g.e_2 call = (h.n0.g.e_2) httpClient.a(request);
            call.f();
        } catch (IOException e) {
            Log.e("ErrorResponseReporting",
                    "Could not send report. " + e.getMessage());
        }

        return null;
    }

}
