/*
 * Offers a real account with two buttons. Both buttons close the dialog, and only the positive one
 * opens the account screen on the listener's activity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

public class RealAccountPromptDialog extends AppCompatDialogFragment implements View.OnClickListener {

    /**
     * Set by the caller before showing. Without it the positive button only dismisses the dialog.
     */
    public RealAccountPromptListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without being attached, so the fragment manager places it in the
        // container.
        return inflater.inflate(R.layout.dialog_real_account_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.buttonNeutral).setOnClickListener(this);
        // Both buttons share onClick, which tells them apart by view id.
        view.findViewById(R.id.buttonPositive).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // dismiss() runs for both buttons. buttonNeutral does nothing else.
        dismiss();
        RealAccountPromptListener action;
        if (view.getId() == R.id.buttonPositive) {
            action = this.listener;
            // CreateAccountActivity starts only with a listener, which must be an
            // app.ui.actions.RealAccountPromptListener.
            if (action != null) {
                AccountActivity.start(((app.ui.actions.RealAccountPromptListener) action).activity);
            }
        }
    }

    /**
     * Marker interface with no methods. onClick casts it to
     * app.ui.actions.RealAccountPromptListener.
     */
    public interface RealAccountPromptListener {

    }

}
