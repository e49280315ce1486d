/*
 * Asks the user about their experience in an AlertDialog with two buttons. The answer goes to a
 * listener that has one callback for each button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.actions.BaseActivity;

public class QuestionExperienceDialog extends AppCompatDialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * With no listener set, either button only closes the dialog.
     */
    public QuestionExperienceListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.Dialog_WithPositiveButtonPrimary);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.dialog_question_experience, null);
        builder.setView(dialogLayout);
        // Both buttons route to this fragment's onClick, which tells them apart by the which code.
        // AlertDialog closes the dialog after either click.
        builder.setPositiveButton(R.string.DialogQuestionExperience_PositiveButton, this);
        builder.setNegativeButton(R.string.DialogQuestionExperience_NegativeButton, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        QuestionExperienceListener action = this.listener;
        if (action == null) {
            return;
        }
        // Any button other than negative or positive does nothing.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            action.onNegativeExperience();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            action.onPositiveExperience();
        }
    }

    /**
     * Negative and positive answers are reported through separate methods, and implementers must
     * supply both.
     */
    public interface QuestionExperienceListener {
        void onNegativeExperience();
        void onPositiveExperience();
    }

}
