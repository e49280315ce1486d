/*
 * Handles a failed email verification on the account-creation screen by hiding the progress
 * indicator and showing the reason in an error dialog.
 */
package app.ui.actions;

import androidx.appcompat.app.AlertDialog;

import com.ralladex.android.apps.bonustrade.activities.CreateAccountActivity;

import app.api.dispatch.BinaryApiManager;

public class VerificationCallback implements BinaryApiManager.VerifyEmailCallback {
    public final CreateAccountActivity activity;

    public VerificationCallback(CreateAccountActivity activity) {
        this.activity = activity;
    }

    public void onError(String reason) {
        activity.hideProgress();
        // The reason follows a fixed prefix, for example "timeout" gives "Could not verify email.
        // timeout".
        String message = "Could not verify email. " + reason;
        new AlertDialog.Builder(activity).setTitle("Error").setMessage(message).show();
    }
}
