/*
 * When the real-money account dialog is confirmed on the account screen, starts the full-app
 * activity, which leaves the account screen on the back stack beneath it.
 */
package app.ui.actions;

import android.content.Intent;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;

import app.dialog.RealMoneyAccountDialog;

public class CreateRealAccountListener implements RealMoneyAccountDialog.ConfirmListener {
    public final AccountActivity activity;

    public CreateRealAccountListener(AccountActivity activity) {
        this.activity = activity;
    }
    @Override
    public void confirm() {
        activity.startActivity(new Intent(activity, FullAppActivity.class));
    }
}
