/*
 * Does the same as MainOpenFullAppAction: confirming the real-money account dialog calls
 * openFullApp on the held main activity.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.dialog.RealMoneyAccountDialog;

public class MainOpenFullAppListener implements RealMoneyAccountDialog.ConfirmListener {
    public final MainActivity activity;

    public MainOpenFullAppListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void confirm() {
        activity.openFullApp();
    }
}
