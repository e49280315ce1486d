package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.bonustradesimulator.R;

import d.b.c.q;

/**
 * Dialog with a neutral and a positive button; only the positive one reports back through the
 * listener.
 */
public class RealMoneyAccountDialog extends q implements View.OnClickListener
{
	public interface ConfirmListener	{ void confirm(); }

	public ConfirmListener	listener;

	@Override
	public View F(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_real_money_account, container, false);
	}

	@Override
	public void Q(View view, Bundle savedInstanceState)
	{
		view.findViewById(R.id.buttonNeutral).setOnClickListener(this);
		view.findViewById(R.id.buttonPositive).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Runs for both buttons and before any confirm() call.
		f0(false, false);

		if(v.getId() == R.id.buttonPositive)
		{
			if(listener != null)
				listener.confirm();
		}
	}

}
