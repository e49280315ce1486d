// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId, which no registry here
// serves. The token is made on this device (a random UUID) on first use and kept in the app's
// SharedPreferences; nothing is sent anywhere.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * The library takes the application from its own start-up provider; the stand-in asks the
     * framework for the running application.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            Context application;
            try {
                application = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                application = null;
            }
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    /** Completes at once: successful with the kept token, failed when there is no application. */
    public Task<InstanceIdResult> getInstanceId() {
        if (context == null) {
            return new Task<InstanceIdResult>(null);
        }
        SharedPreferences prefs = context.getSharedPreferences("instance_id_stand_in", Context.MODE_PRIVATE);
        String saved = prefs.getString("token", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            prefs.edit().putString("token", saved).apply();
        }
        final String token = saved;
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
