/*
 * Runnable that turns a map of parameters into a JSON object and sends it as the body of a
 * blocking HTTP POST to a given URL, logging only transport failures; run it off the main thread,
 * since execute() waits for the response.
 */
package app.trading.core;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountCreationReporter implements Runnable {
    public final Map                            params;
    public final String                         url;
    
    public AccountCreationReporter(final Map params, final String url) {
        this.params = params;
        this.url    = url;
    }

    @Override
    public void run() {
        // add all parameters to json object
        JSONObject message    = new JSONObject();

        for(Object key : params.keySet()) {
            try {
                // Keys must be Strings or the cast throws; putOpt leaves out entries whose value
                // is null, and a value JSON rejects, such as a NaN double, is dropped by the catch
                // instead of stopping the report.
                message.putOpt((String)key, params.get(key));
            }
            catch(JSONException e) {
                continue;
            }
        }
        
        // build request
        MediaType contentType = MediaType.get("application/json; charset=utf-8");
        
        RequestBody content   = RequestBody.create(message.toString(), contentType);
       
        Request.Builder builder    = new Request.Builder();
       
        builder.url(url);
        builder.post(content);
        builder.build();
        
        // execute and log failures
        try {
            OkHttpClient client = new OkHttpClient();

            // A response with an error status is not an IOException, so only connection or I/O
            // failures reach the log below.
            client.newCall(builder.build()).execute();
        }
        catch(IOException e) {
            Log.e("AccountCreationReporter", "Could not execute request. " + e.getMessage());
        }
    }
}
