/*
 * Pairs the main activity with the premium dialog so listener code can reach both; no behavior is
 * defined here.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.dialog.PremiumDialog;

public class MainDialogListener implements PremiumDialog.PremiumDialogListener {
    public final MainActivity activity;
    public final PremiumDialog dialog;

    public MainDialogListener(MainActivity activity, PremiumDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
