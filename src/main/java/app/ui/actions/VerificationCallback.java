package app.ui.actions;

import androidx.appcompat.app.AlertController;

import com.ralladex.android.apps.bonustrade.activities.CreateAccountActivity;

import app.api.dispatch.BinaryApiManager;

public class VerificationCallback implements BinaryApiManager.VerificationListener {
    public final CreateAccountActivity activity;

    public VerificationCallback(CreateAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * This touches views directly, so it must be called on the UI thread. A null reason is printed
     * as "null".
     */
    public void onVerificationFailed(String reason) {
        activity.hideProgress();
        String message = "Could not verify email. " + reason;
        d.b.c.g_2.a builder = new d.b.c.g_2.a(activity);
        AlertController.b params = builder.a;
        params.d = "Error";
        params.f = message;
        builder.f();
    }
}
