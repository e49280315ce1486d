/*
 * Closes the upgrade account screen whenever the dialog it is attached to is dismissed, for any
 * reason.
 */
package app.ui.actions;

import android.content.DialogInterface;

import com.ralladex.android.apps.bonustrade.activities.UpgradeAccountActivity;

public class UpgradeDismissListener implements DialogInterface.OnDismissListener {
    public final UpgradeAccountActivity activity;

    public UpgradeDismissListener(UpgradeAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
