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

/** J27: after the network is lost, its return reconnects the socket; the callback is registered and unregistered in step. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void regainedNetworkReconnectsTheSocket() {
        MainActivity main = (MainActivity) AppHost.launch();
        View call = main.findViewById(R.id.buttonCall);
        assertTrue(AppHost.runUntil(main, 40, () -> call.isShown() && call.isEnabled()));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        main.binaryApiClient.webSocket.cancel(); // the connection breaks with the network
        String failure = main.getString(R.string.Connection_Failure);
        assertTrue(AppHost.runUntil(main, 10, () -> main.stateText.getText().toString().equals(failure)));
        assertTrue(!call.isEnabled());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        assertTrue(AppHost.runUntil(main, 20, () -> main.binaryApiClient.connected && call.isEnabled()));

        AppHost.controller.pause().resume();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        AppHost.controller.pause().stop();
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
