// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage. The
// messaging stand-in never delivers one.
package com.google.firebase.messaging;

public final class RemoteMessage {
    private RemoteMessage() {
    }
}
