/*
 * Dialog fragment showing the account-created layout. Its single button dismisses the dialog and
 * then forwards the dismissal to an optional listener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

public class AccountCreatedDialog extends AppCompatDialogFragment {

    /**
     * Set by the caller before showing. It is notified only from the button click, not when the
     * dialog is dismissed in some other way.
     */
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false so that the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.dialog_account_created, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.buttonPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Runs after dismiss() and receives getDialog(). A null dismissListener is skipped.
                if (dismissListener != null) {
                    dismissListener.onDismiss(getDialog());
                }
            }
        });
    }

}
