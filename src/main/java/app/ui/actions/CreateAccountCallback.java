/*
 * Receives the result of creating a new account and updates the account-creation screen. Both
 * callbacks post their work through runOnUiThread, so the view and dialog changes run on the main
 * thread whichever thread calls back. On success the screen switches from the code layout to the
 * finish layout, and the new login and token are saved as a one-account list. A report is then
 * sent from a separate thread.
 */
package app.ui.actions;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.ralladex.android.apps.bonustrade.activities.CreateAccountActivity;
import com.ralladex.bonustradesimulator.R;

import java.util.HashMap;

import app.api.dispatch.AccountInfo;
import app.api.dispatch.AccountList;
import app.api.dispatch.BinaryApiManager;
import app.trading.core.AccountCreationReporter;

public class CreateAccountCallback implements BinaryApiManager.NewAccountListener {
    public final CreateAccountActivity activity;

    public CreateAccountCallback(CreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final String reason) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
                String title = activity.getString(R.string.CreateAccountActivity_CreationFailed_Title);
                // The failure reason is passed as a format argument of the message resource.
                String text = activity.getString(R.string.CreateAccountActivity_CreationFailed_Text, reason);
                new AlertDialog.Builder(activity).setTitle(title).setMessage(text).show();
            }
        });
    }

    @Override
    public void onSuccess(final String accountLogin, final String accountToken) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
                activity.codeLayout.setVisibility(View.GONE);
                activity.finishLayout.setVisibility(View.VISIBLE);
                AccountInfo account = new AccountInfo();
                account.loginId = accountLogin;
                account.token = accountToken;
                // A new list holding only this account is built; nothing is added to a list loaded
                // earlier.
                AccountList accounts = new AccountList();
                accounts.add(account);
                activity.accountHelper.saveAccounts(accounts);
                // Email and residence are read from the form fields at this moment, so they
                // reflect the form as it stands when creation succeeds.
                HashMap report = new HashMap<>();
                report.put("type", "virtual");
                report.put("email", activity.emailField.getText().toString());
                report.put("residence", activity.residenceSpinner.getSelectedItem().toString());
                String url = activity.getString(R.string.AccountCreationReportUrl);
                // The reporter runs on its own thread, so the main thread is not held while it
                // works with the URL.
                new Thread(new AccountCreationReporter(report, url)).start();
            }
        });
    }
}
