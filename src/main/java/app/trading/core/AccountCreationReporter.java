package app.trading.core;

import android.util.Log;

import h.a0;
import h.b0;
import h.d0;
import h.f0;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object from params and sends it to url as the request body. Network failures are
 * logged and swallowed, so callers never see an exception from run().
 */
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
                // putOpt skips entries whose key or value is null. Keys are cast to String, so a
                // non-String key throws ClassCastException. An entry rejected with JSONException
                // is dropped, and the others are still sent.
                message.putOpt((String)key, params.get(key));
            }
            catch(JSONException e) {
                continue;
            }
        }
        
        // build request
        a0 contentType = a0.b("application/json; charset=utf-8");
        
        f0 content   = f0.c(message.toString(), contentType);
       
        d0.a request    = new d0.a();
       
        request.f(url);
        request.d(content);
        request.a();
        
        // execute and log failures
        try {
            b0 client = new b0(new b0.a());

            ((h.n0.g.e_2) client.a(request.a())).f();
        }
        catch(IOException e) {
            // getMessage() can be null, and the log line then ends in "null".
            Log.e("AccountCreationReporter", "Could not execute request. " + e.getMessage());
        }
    }
}
