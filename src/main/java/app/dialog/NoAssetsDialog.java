/*
 * Dialog fragment that shows the no-assets-available layout with one button to close it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * buttonPositive calls only dismiss(). No result or listener is reported back.
 */
public class NoAssetsDialog extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated without being attached, so the fragment manager places it. The
        // layout needs a buttonPositive view, or onViewCreated throws.
        return inflater.inflate(R.layout.alert_no_assets_available, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.buttonPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
