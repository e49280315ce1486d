/*
 * Holds the main activity for technical-indicators dialog callbacks; no behavior is defined here.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;

import app.dialog.TechnicalIndicatorsDialog;

public class TechnicalIndicatorsListener implements TechnicalIndicatorsDialog.TechnicalIndicatorsListener {
    public final MainActivity activity;

    public TechnicalIndicatorsListener(MainActivity activity) {
        this.activity = activity;
    }
}
