/*
 * Shows four checkboxes for chart indicators, ticked from the names in the "TECHNICAL_INDICATORS"
 * argument. On Submit it passes the ticked names as a set to the trade view's chart. The same four
 * strings are used for reading and writing, so names passed in come back unchanged when no box is
 * touched. Any other name in the argument is dropped.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Arrays;
import java.util.HashSet;

public class TechnicalIndicatorsDialog extends AppCompatDialogFragment implements View.OnClickListener
{
	public interface TechnicalIndicatorsListener
	{

	}

	public TechnicalIndicatorsListener	listener;
	public CheckBox smaCheckBox;
	public CheckBox emaCheckBox;
	public CheckBox mamaCheckBox;
	public CheckBox bollingerCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_technical_indicators, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		smaCheckBox = (CheckBox)view.findViewById(R.id.checkBoxSma);
		emaCheckBox = (CheckBox)view.findViewById(R.id.checkBoxEma);
		mamaCheckBox = (CheckBox)view.findViewById(R.id.checkBoxMama);
		bollingerCheckBox = (CheckBox)view.findViewById(R.id.checkBoxBollingerBands);

		view.findViewById(R.id.buttonSubmit).setOnClickListener(this);

		Bundle args = getArguments();
		// With no argument array each box keeps its layout default, and Submit then sends whatever
		// those defaults are.
		if((args == null) || (args.getStringArray("TECHNICAL_INDICATORS") == null))
			return;
		String[] activeTechnicalIndicatorsArray = args.getStringArray("TECHNICAL_INDICATORS");
		// A set gives quick lookups and ignores duplicate names in the array.
		HashSet<String> activeTechnicalIndicators = new HashSet<>(Arrays.asList(activeTechnicalIndicatorsArray));
		smaCheckBox.setChecked(activeTechnicalIndicators.contains("SMA"));
		emaCheckBox.setChecked(activeTechnicalIndicators.contains("EMA"));
		mamaCheckBox.setChecked(activeTechnicalIndicators.contains("MAMA"));
		bollingerCheckBox.setChecked(activeTechnicalIndicators.contains("BollingerBands"));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.buttonSubmit:
			// The set is built fresh on each Submit, so an unticked box drops its indicator, and
			// with no box ticked an empty set is sent.
			HashSet<String> visibleTechnicalIndicators = new HashSet<>();
			if(smaCheckBox.isChecked())
				visibleTechnicalIndicators.add("SMA");
			if(emaCheckBox.isChecked())
				visibleTechnicalIndicators.add("EMA");
			if(mamaCheckBox.isChecked())
				visibleTechnicalIndicators.add("MAMA");
			if(bollingerCheckBox.isChecked())
				visibleTechnicalIndicators.add("BollingerBands");
			// The listener must be an app.ui.actions.TechnicalIndicatorsListener or this cast throws.
			if(listener != null)
				((app.ui.actions.TechnicalIndicatorsListener)listener).activity.tradeView.getChartView().setVisibleTechnicalIndicators(visibleTechnicalIndicators);
			// The dialog closes even when there is no listener, and the choice is then discarded.
			dismiss();
			break;
		}
	}

}
