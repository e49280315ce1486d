/*
 * Asks whether the user has a real account and offers a do-not-ask-again checkbox. Either button
 * saves the inverse of the checkbox to "is_show_dialog_real_account" in the activity's account
 * preferences. After that, the negative button opens the account screen and the positive one
 * starts the sign-in screen for a result. Both paths need the listener to be an
 * app.ui.actions.RealAccountQuestionListener in order to reach the activity.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.android.apps.bonustrade.activities.SignInActivity;
import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

public class RealAccountQuestionDialog extends AppCompatDialogFragment implements
        View.OnClickListener {

    public RealAccountQuestionListener listener;

    /**
     * Looked up in onViewCreated, so it is null until the view exists.
     */
    public CheckBox doNotAskAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_real_account_question,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.buttonNegative).setOnClickListener(this);
        view.findViewById(R.id.buttonPositive).setOnClickListener(this);
        doNotAskAgain = (CheckBox) view.findViewById(R.id.checkBoxDoNotAskAgain);
    }

    @Override
    public void onClick(View view) {
        // dismiss() runs first. Without a listener the checkbox is never saved.
        dismiss();

        if (listener == null) {
            return;
        }

        // A click from any view other than the two buttons only dismisses the dialog.
        switch (view.getId()) {
            case R.id.buttonNegative: {
                // The box is read after dismiss(), which still works because the view reference is
                // held in this field.
                boolean checked = doNotAskAgain.isChecked();
                app.ui.actions.RealAccountQuestionListener handler = (app.ui.actions.RealAccountQuestionListener) listener;
                handler.activity.accountStore.prefs().edit()
                        .putBoolean("is_show_dialog_real_account", !checked).apply();
                AccountActivity.start(handler.activity);
                break;
            }
            case R.id.buttonPositive: {
                boolean checked = doNotAskAgain.isChecked();
                app.ui.actions.RealAccountQuestionListener handler = (app.ui.actions.RealAccountQuestionListener) listener;
                handler.activity.accountStore.prefs().edit()
                        .putBoolean("is_show_dialog_real_account", !checked).apply();
                // Results return under request code 101. The negative button calls AccountActivity.start
                // instead.
                handler.activity.startActivityForResult(
                        new Intent(handler.activity, SignInActivity.class), 101);
                break;
            }
        }
    }

    /**
     * Marker interface with no methods. onClick casts it to
     * app.ui.actions.RealAccountQuestionListener.
     */
    public interface RealAccountQuestionListener {
    }

}
