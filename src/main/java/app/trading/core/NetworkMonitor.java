/*
 * Watches network connectivity and, when a network becomes available, posts a StateRefresher built
 * from the listener to the main thread. On API 24 and later it registers a default-network
 * callback, and on older versions it registers a receiver for the connectivity broadcast.
 * setListening switches between registered and unregistered.
 */
package app.trading.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.ui.actions.StateRefresher;

public class NetworkMonitor {

    /**
     * Both callback paths cast this to MainActivity.NetworkListener, so any other
     * ConnectionListener throws ClassCastException when a refresh fires. The interface itself
     * declares no methods.
     */
    public ConnectionListener listener;

    public Context context;
    public ConnectivityManager connectivityManager;
    /**
     * The callback and receiver are created once and reused, so unregistering passes the same
     * instance that was registered.
     */
    public ConnectivityCallback callback = new ConnectivityCallback();
    public ConnectivityReceiver receiver = new ConnectivityReceiver();
    public boolean listening;

    public interface ConnectionListener {
    }

    public NetworkMonitor(Context context, ConnectionListener listener) {
        this.context = context;
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.listener = listener;
    }

    /**
     * A call that repeats the current state does nothing, so registering and unregistering stay in
     * step.
     */
    public void setListening(boolean listening) {
        if (listening == this.listening) return;
        this.listening = listening;
        // registerDefaultNetworkCallback needs API 24, which is VERSION_CODES.N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (listening) {
                connectivityManager.registerDefaultNetworkCallback(callback);
            } else connectivityManager.unregisterNetworkCallback(callback);
        } else {
            // older devices rely on the connectivity broadcast
            if (listening) {
                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(receiver, intentFilter);
            } else context.unregisterReceiver(receiver);
        }
    }

    public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            MainActivity.NetworkListener networkListener = (MainActivity.NetworkListener) listener;
            // Posting to the main looper makes the refresh run on the UI thread, whichever thread
            // delivered the callback.
            new Handler(Looper.getMainLooper()).post(new StateRefresher(networkListener));
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // A refresh happens only when an active network exists and is connected, so
                    // broadcasts for a disconnection are ignored.
                    if (connectivityManager.getActiveNetworkInfo() != null
                            && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        MainActivity.NetworkListener networkListener = (MainActivity.NetworkListener) listener;
                        new Handler(Looper.getMainLooper()).post(new StateRefresher(networkListener));
                    }
                }
            }
        }
    }
}
