package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralladex.bonustradesimulator.R;

import d.b.c.g_2;
import d.b.c.q;

import app.trading.core.base.BaseActivity;
import app.trading.core.base.FeedbackListener;
import app.trading.core.base.FeedbackSubmitCallback;

public class QuestionFeedbackDialog extends q implements
        DialogInterface.OnClickListener {

    public QuestionFeedbackListener listener;

    @Override
    public Dialog g0(Bundle savedInstanceState) {
        g_2.a builder = new g_2.a(e(),
                R.style.Dialog_WithPositiveButtonPrimary);
        LayoutInflater inflater = e().getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.dialog_question_feedback, null);
        builder.e(dialogLayout);
        builder.d(R.string.ButtonOkSure, this);
        builder.c(R.string.ButtonNoThanks, this);
        return builder.a();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        QuestionFeedbackListener action = this.listener;
        if (action == null) {
            return;
        }
        // "No thanks" also reaches onClick but is ignored. Only the positive button opens the
        // feedback step.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            FeedbackListener feedbackListener = (FeedbackListener) action;
            BaseActivity activity = feedbackListener.activity;
            int rating = feedbackListener.rating;
            // The FeedbackListener's rating goes into the callback so it stays with the submitted
            // text. The tag matches the one RateDialog uses.
            FeedbackDialog feedbackDialog = new FeedbackDialog();
            feedbackDialog.callback = new FeedbackSubmitCallback(activity, rating);
            feedbackDialog.j0(activity.q(), "dialogFeedback");
        }
    }

    public interface QuestionFeedbackListener {

    }

}
