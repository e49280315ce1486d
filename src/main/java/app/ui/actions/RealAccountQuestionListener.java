/*
 * Holds the account activity for the real account question dialog's listener interface; no
 * callback bodies are defined here.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;

import app.dialog.RealAccountQuestionDialog;

public class RealAccountQuestionListener implements RealAccountQuestionDialog.RealAccountQuestionListener {
    public final AccountActivity activity;

    public RealAccountQuestionListener(AccountActivity activity) {
        this.activity = activity;
    }
}
