package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.android.apps.bonustrade.activities.AccountActivity;
import com.ralladex.bonustradesimulator.R;

import d.b.c.q;

import app.trading.core.base.RealAccountPromptHandler;

public class RealAccountPromptDialog extends q implements View.OnClickListener {

    public RealAccountPromptListener listener;

    @Override
    public View F(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_real_account_prompt, container, false);
    }

    @Override
    public void Q(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.buttonNeutral).setOnClickListener(this);
        view.findViewById(R.id.buttonPositive).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // f0(false, false) runs for both buttons. buttonNeutral does nothing else.
        f0(false, false);
        RealAccountPromptListener action;
        if (view.getId() == R.id.buttonPositive) {
            action = this.listener;
            // AccountActivity starts only with a listener, which must be a
            // RealAccountPromptHandler.
            if (action != null) {
                AccountActivity.start(((RealAccountPromptHandler) action).activity);
            }
        }
    }

    public interface RealAccountPromptListener {

    }

}
