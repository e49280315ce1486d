/*
 * Shows a dialog with neutral and positive buttons from its own layout. Either button closes it,
 * and only the positive one calls the confirm listener, which the caller assigns to the public
 * field before showing the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

public class RealMoneyAccountDialog extends AppCompatDialogFragment implements View.OnClickListener
{
	public interface ConfirmListener	{ void confirm(); }

	public ConfirmListener	listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_real_money_account, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		view.findViewById(R.id.buttonNeutral).setOnClickListener(this);
		view.findViewById(R.id.buttonPositive).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Dismissing first means the dialog closes whichever button was pressed, even when
		// listener is null.
		dismiss();

		if(v.getId() == R.id.buttonPositive)
		{
			if(listener != null)
				listener.confirm();
		}
	}

}
