/*
 * Waits until the call button is enabled, then breaks the connection twice, once by cancelling the
 * web socket and once by the server closing it. Each time the failure text and a disabled call
 * button must follow, and calling onAvailable on every registered network callback must reconnect.
 * A pause and resume keeps exactly one callback registered, and a stop removes it.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.bonustradesimulator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J27: after the network is lost or the server closes the socket, the network's return reconnects it; the callback is registered and unregistered in step. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void regainedNetworkReconnectsTheSocket() {
        MainActivity main = (MainActivity) AppHost.launch();
        View call = main.findViewById(R.id.buttonCall);
        // The call button shown and enabled marks a live connection.
        assertTrue(AppHost.runUntil(main, 40, () -> call.isShown() && call.isEnabled()));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One network callback is registered once the activity runs.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        String failure = main.getString(R.string.Connection_Failure);
        // The connection breaks with the network; then the server closes it, as for maintenance.
        for (Runnable cut : new Runnable[]{() -> main.binaryApiClient.webSocket.cancel(), StubServer::closeSockets}) {
            cut.run();
            assertTrue(AppHost.runUntil(main, 10, () -> main.stateText.getText().toString().equals(failure)));
            assertTrue(!call.isEnabled() && !main.binaryApiClient.connected);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                // The network's return is simulated by calling each registered callback directly
                // with the active network.
                callback.onAvailable(connectivity.getActiveNetwork());
            }
            assertTrue(AppHost.runUntil(main, 20, () -> main.binaryApiClient.connected && call.isEnabled()));
        }

        // A pause then resume must not register a second callback; a stop leaves none.
        AppHost.controller.pause().resume();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        AppHost.controller.pause().stop();
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
