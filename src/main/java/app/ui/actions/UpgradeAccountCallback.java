/*
 * Handles the result of an account upgrade request. On error it hides the progress bar, enables
 * the submit button again so the user can retry, and shows the reason in an alert. Success is
 * passed to the activity's static reportAccountCreated.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.UpgradeAccountActivity;

import app.api.dispatch.BinaryApiManager;

public class UpgradeAccountCallback implements BinaryApiManager.NewAccountListener {
    public final UpgradeAccountActivity activity;

    public UpgradeAccountCallback(UpgradeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String reason) {
        activity.progressBar.setVisibility(View.GONE);
        activity.accountFields.getButtonSubmit().setEnabled(true);
        activity.showAlert("Error", reason);
    }

    @Override
    public void onSuccess(String accountLogin, String accountToken) {
        UpgradeAccountActivity.reportAccountCreated(activity, accountLogin, accountToken);
    }
}
