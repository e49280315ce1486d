/*
 * Shows a risk warning whose Accept button follows the state of a checkbox. Accepting marks the
 * warning as accepted in the app preferences, both in memory and in stored preferences, then
 * selects the signals item in the main activity's bottom navigation. Cancel only closes the
 * dialog. The caller may set dialogHeight before showing to get a full-width window of that
 * height.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.AppPrefs;
import app.ui.actions.MainActivityHolder;

import androidx.appcompat.app.AppCompatDialogFragment;

public class RiskWarningDialog extends AppCompatDialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	public interface RiskWarningListener
	{

	}

	public RiskWarningListener listener;
	public TextView			acceptButton;

	/**
	 * -1, or any other value that is zero or below, leaves the window at the size the dialog theme
	 * gives it.
	 */
	public int dialogHeight = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_risk_warning, container, false);
	}

	@Override public void onResume()
	{
		// The size is applied again on every resume, so it holds each time the fragment comes back
		// to the foreground.
		super.onResume();
		Dialog dlg = getDialog();
		if(dlg != null && dlg.getWindow() != null)
			if(dialogHeight > 0)
				dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		acceptButton = (TextView)view.findViewById(R.id.buttonAccept);
		acceptButton.setOnClickListener(this);
		view.findViewById(R.id.buttonCancel).setOnClickListener(this);
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Accept tracks the checkbox exactly, so unticking it disables Accept again.
		acceptButton.setEnabled(isChecked);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.buttonAccept:
			if(listener != null)
			{
				// The listener must be a MainActivityHolder or this cast throws.
				MainActivityHolder acceptListener = (MainActivityHolder)listener;
				AppPrefs prefs = acceptListener.activity.appPreferences;
				prefs.riskWarningAccepted = true;
				// The in-memory field is set first so that code reading it sees the change at
				// once, while apply() writes the stored preferences in the background.
				prefs.prefs().edit().putBoolean("k1", true).apply();
				// Selecting the Signals item runs its listener, which shows the signals.
				acceptListener.activity.bottomNavigation.setSelectedItemId(R.id.action_signals);
			}
			// Dismiss runs even when there is no listener, so in that case Accept only closes the
			// dialog.
			dismiss();
			break;

		case R.id.buttonCancel:
			dismiss();
			break;
		}
	}
}
