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

public class QuestionExperienceDialog extends q implements
        DialogInterface.OnClickListener {

    public QuestionExperienceListener listener;

    @Override
    public Dialog g0(Bundle savedInstanceState) {
        g_2.a builder = new g_2.a(e(),
                R.style.Dialog_WithPositiveButtonPrimary);
        LayoutInflater inflater = e().getLayoutInflater();
        View dialogLayout = inflater.inflate(
                R.layout.dialog_question_experience, null);
        builder.e(dialogLayout);
        builder.d(R.string.DialogQuestionExperience_PositiveButton, this);
        builder.c(R.string.DialogQuestionExperience_NegativeButton, this);
        return builder.a();
    }

    /**
     * Both buttons route here. A null listener ignores every click.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        QuestionExperienceListener action = this.listener;
        if (action == null) {
            return;
        }
        // The listener must be a BaseActivity.QuestionExperienceHandler. Any button other than
        // negative or positive does nothing.
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            ((BaseActivity.QuestionExperienceHandler) action).this$0.onNegativeExperience();
        } else if (i == DialogInterface.BUTTON_POSITIVE) {
            ((BaseActivity.QuestionExperienceHandler) action).this$0.onPositiveExperience();
        }
    }

    public interface QuestionExperienceListener {

    }

}
