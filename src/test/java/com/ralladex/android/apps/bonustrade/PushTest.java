/*
 * Finds the one service the app's manifest registers for the Firebase messaging intent, builds it
 * under Robolectric and hands it first a new token and then a data message. Each call must leave
 * exactly one entry under the FCMService log tag, in that order. The test checks what the service
 * logs, not what it does with the token or the message text.
 */
package com.ralladex.android.apps.bonustrade;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J28: the service the manifest declares for the messaging event takes a token and a message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messagingServiceTakesATokenAndAMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's own package keeps services from other packages out of
        // the result. Exactly one match is required, so the class name read below is unambiguous.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(type).create().get();

        service.onNewToken(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        Bundle data = new Bundle();
        data.putString("text", "Markets open");
        service.onMessageReceived(new RemoteMessage(data));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FCMService");
        // Two entries means neither callback logged anything else under this tag.
        assertEquals(2, logs.size());
        assertEquals("Refreshed token", logs.get(0).msg);
        assertEquals("Message received", logs.get(1).msg);
    }
}
