/*
 * Dialog fragment with one button. The button closes the listener's dialog and opens the premium
 * screen on the listener's activity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.actions.MainDialogListener;

public class PremiumDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public PremiumDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_premium, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The id looked up here is ButtonPositive with a capital B, unlike the buttonPositive used
        // by the other dialogs.
        view.findViewById(R.id.ButtonPositive).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view.getId() == R.id.ButtonPositive) {
            // listener must be a MainDialogListener. A null or other listener throws here. The
            // handler's dialog is dismissed before activity.openPremium.
            MainDialogListener action = (MainDialogListener) PremiumDialog.this.listener;
            action.dialog.dismiss();
            action.activity.openPremium();
        }
    }

    /**
     * Marker interface with no methods. onClick casts it to MainDialogListener to reach its dialog
     * and activity.
     */
    public interface PremiumDialogListener {

    }

}
