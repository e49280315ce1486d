/*
 * Posts a JSON string to a URL on an AsyncTask background thread. An IOException is logged and not
 * rethrown, so a failed report never reaches the caller.
 */
package app.api.dispatch;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;

public class ErrorReporter extends AsyncTask<String, Integer, Void> {
    @Override
    public Void doInBackground(String... params) {

        OkHttpClient httpClient = new OkHttpClient();

        MediaType mediaType = MediaType.get("application/json");
        // params must hold the URL at index 0 and the JSON body at index 1. Fewer than two
        // arguments throws ArrayIndexOutOfBoundsException.
        String content = params[1];
        // Encode with the media type's charset; without one, UTF-8 is used and added to the media type
        RequestBody body = RequestBody.create(content, mediaType);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(params[0]);
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        try {
            // The response's status and body are ignored, and only a transport failure is logged.
            httpClient.newCall(request).execute();
        } catch (IOException e) {
            Log.e("ErrorResponseReporting",
                    "Could not send report. " + e.getMessage());
        }

        return null;
    }

}
