/*
 * Asks whether the user will give feedback. A yes opens FeedbackDialog for the rating and activity
 * held by the listener, and a no just closes the dialog.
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
import app.ui.actions.FeedbackListener;
import app.ui.actions.RatingFeedbackCallback;

public class QuestionFeedbackDialog extends AppCompatDialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * When set, this must be a FeedbackListener, because the positive branch casts it to reach
     * activity and rating.
     */
    public QuestionFeedbackListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.Dialog_WithPositiveButtonPrimary);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.dialog_question_feedback, null);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.ButtonOkSure, this);
        builder.setNegativeButton(R.string.ButtonNoThanks, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        QuestionFeedbackListener action = this.listener;
        if (action == null) {
            return;
        }
        // The negative button has no branch here, and AlertDialog closes the dialog on its own.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            FeedbackListener feedbackListener = (FeedbackListener) action;
            BaseActivity activity = feedbackListener.activity;
            int rating = feedbackListener.rating;
            FeedbackDialog feedbackDialog = new FeedbackDialog();
            // The RatingFeedbackCallback is built from the same activity and rating, and it
            // receives the text submitted in FeedbackDialog.
            feedbackDialog.callback = new RatingFeedbackCallback(activity, rating);
            // The dialog is shown on the activity's fragment manager under the tag
            // "dialogFeedback", the same tag RateDialog uses.
            feedbackDialog.show(activity.getSupportFragmentManager(), "dialogFeedback");
        }
    }

    /**
     * Marker interface with no methods. onClick casts it to FeedbackListener.
     */
    public interface QuestionFeedbackListener {

    }

}
