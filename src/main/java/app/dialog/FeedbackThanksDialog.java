/*
 * Shows a thank-you dialog: an AlertDialog built around an inflated layout, with a single OK
 * button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AppCompatDialogFragment;

public class FeedbackThanksDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
		View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_thanks_for_feedback, null);
		builder.setView(dialogLayout);
		// Passing this as the listener means the button runs the empty onClick below, and
		// AlertDialog closes itself after a button press, so OK needs no handling of its own.
		builder.setPositiveButton(android.R.string.ok, this);
		return builder.create();
	}

	@Override public void onClick(DialogInterface dialog, int which) { }
}
