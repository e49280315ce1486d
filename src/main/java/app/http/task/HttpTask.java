/*
 * Runs one HTTP request off the main thread and hands the outcome to a callback. doInBackground
 * opens a connection to the URL given as execute's first argument, applies method and headers from
 * request, writes any body, then reads the success or error stream into an HttpResponse.
 * onPostExecute passes that response, or null on failure, to callback.
 */
package app.http.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTask extends AsyncTask<String, Void, HttpResponse> {

    public HttpRequest request;
    public HttpCallback callback;

    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Reads the whole stream as UTF-8 and joins its lines without line breaks, so "a\nb" becomes
     * "ab"; returns null for a null stream or on a read error, and closes any non-null stream in
     * every case.
     */
    public final String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public HttpResponse doInBackground(String... urls) {
        HttpURLConnection connection = null;
        HttpResponse httpResponse = null;

        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.method);
            for (String key : request.headers.keySet()) {
                connection.addRequestProperty(key, request.headers.get(key));
            }

            // setDoOutput must be set before getOutputStream; with a null body nothing is written.
            if (request.body != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(request.body);
                writer.flush();
                writer.close();
                os.close();
            }

            connection.connect();

            int code = connection.getResponseCode();
            InputStream in;
            // HttpURLConnection throws from getInputStream for error statuses such as 404, so the
            // error stream is read instead, letting callers see the error body with its code.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            // With neither stream available httpResponse stays null, even though a status code was
            // received.
            if (in == null) {
                Log.e("HttpAsyncTask", "Error getting connection stream");
            } else {
                String body = readStream(in);
                connection.disconnect();
                httpResponse = new HttpResponse(code, body);
            }

        } catch (IOException e) {
            Log.e("HttpAsyncTask", "Connection error. " + e.getMessage());
        }
        // Runs on every path, including after an IOException.
        if (connection != null) connection.disconnect();
        return httpResponse;
    }

    @Override
    public void onPostExecute(HttpResponse response) {
        // Runs on the main thread; a null callback means the result is dropped.
        HttpCallback currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onResult(response);
        }
    }
}
