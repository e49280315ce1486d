/*
 * Starts the full-app activity from the account screen when the real-money dialog is confirmed,
 * doing the same as CreateRealAccountListener.
 */
package app.ui.actions;

import android.content.Intent;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;

import app.dialog.RealMoneyAccountDialog;

public class RealMoneyListener implements RealMoneyAccountDialog.ConfirmListener {
    public final AccountActivity activity;

    public RealMoneyListener(AccountActivity activity) {
        this.activity = activity;
    }
    @Override
    public void confirm() {
        activity.startActivity(new Intent(activity, FullAppActivity.class));
    }
}
