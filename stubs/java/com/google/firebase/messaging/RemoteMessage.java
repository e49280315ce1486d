// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage. The
// messaging stand-in never delivers one by itself; a test makes one from a Bundle, as the library does.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
