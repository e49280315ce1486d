/*
 * Builds an AlertDialog with a radio group of feedback choices and a free-text field, and reports
 * the chosen text through FeedbackCallback on submit. The submit button starts disabled when the
 * dialog shows and is enabled by the first radio selection. Only the radio_5 choice enables the
 * text field. On submit, radio_5 returns the typed text, and any other choice returns the tag of
 * the selected radio view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class FeedbackDialog extends AppCompatDialogFragment implements RadioGroup.OnCheckedChangeListener,
        DialogInterface.OnClickListener {

    public RadioGroup radioGroup;
    public EditText feedbackText;
    public Button submitButton;

    /**
     * Optional. With none set, submit just closes the dialog.
     */
    public FeedbackCallback callback;

    /**
     * The checked radio id that onClick reads. It stays 0 until a choice is made, and the disabled
     * submit button keeps that 0 from being submitted.
     */
    public int selectedId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_feedback, null);
        builder.setView(dialogLayout);

        radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        feedbackText = (EditText) dialogLayout.findViewById(R.id.feedback_text);

        builder.setPositiveButton(R.string.ButtonSubmit, this);
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new FeedbackShowListener());
        return dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // submitButton is assigned in onShow, so this relies on the dialog being shown before any
        // radio change.
        submitButton.setEnabled(true);
        selectedId = checkedId;
        if (checkedId == R.id.radio_5) {
            feedbackText.setEnabled(true);
        } else {
            feedbackText.setEnabled(false);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && callback != null) {
            String result;
            if (selectedId == R.id.radio_5) {
                result = feedbackText.getText().toString();
            } else {
                // Every radio other than radio_5 needs a tag, or toString throws.
                result = radioGroup.findViewById(selectedId).getTag().toString();
            }

            callback.onSubmit(result);
        }
    }

    public class FeedbackShowListener implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // The button exists only once the dialog is shown, so it is fetched here rather than
            // in onCreateDialog.
            submitButton = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
            submitButton.setEnabled(false);
        }

    }

    public interface FeedbackCallback {

        public void onSubmit(String feedback);

    }

}
