/*
 * Holds the account activity for the real account prompt dialog's listener interface; no callback
 * bodies are defined here.
 */
package app.ui.actions;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;

import app.dialog.RealAccountPromptDialog;

public class RealAccountPromptListener implements RealAccountPromptDialog.RealAccountPromptListener {
    public final AccountActivity activity;

    public RealAccountPromptListener(AccountActivity activity) {
        this.activity = activity;
    }
}
