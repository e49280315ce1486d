/*
 * When the real-money account dialog is confirmed, asks the held main activity to open the
 * full-app screen through its openFullApp method.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.dialog.RealMoneyAccountDialog;

public class MainOpenFullAppAction implements RealMoneyAccountDialog.ConfirmListener {
    public final MainActivity activity;

    public MainOpenFullAppAction(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void confirm() {
        activity.openFullApp();
    }
}
