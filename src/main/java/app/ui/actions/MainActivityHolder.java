/*
 * Holds the main activity for a risk warning dialog listener; the class adds no handling of its
 * own.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.dialog.RiskWarningDialog;

public class MainActivityHolder implements RiskWarningDialog.RiskWarningListener {
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
