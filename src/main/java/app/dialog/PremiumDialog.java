package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.bonustradesimulator.R;

import d.b.c.q;

import app.trading.core.base.PremiumDialogHandler;

public class PremiumDialog extends q implements View.OnClickListener {

    public PremiumDialogListener listener;

    @Override
    public View F(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_premium, container);
    }

    @Override
    public void Q(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ButtonPositive).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ButtonPositive) {
            // listener must be a PremiumDialogHandler. A null or other listener throws here. f0 is
            // called on the handler's dialog before host.onPremiumConfirmed.
            PremiumDialogHandler action = (PremiumDialogHandler) PremiumDialog.this.listener;
            action.dialog.f0(false, false);
            action.host.onPremiumConfirmed();
        }
    }

    public interface PremiumDialogListener {

    }

}
