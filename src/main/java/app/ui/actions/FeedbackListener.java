package app.ui.actions;

import app.dialog.QuestionFeedbackDialog;

/**
 * Stores the activity and a choice value; showExperienceDialog passes 0.
 */
public class FeedbackListener implements QuestionFeedbackDialog.QuestionFeedbackListener {
    public final BaseActivity activity;
    public final int choice;

    public FeedbackListener(BaseActivity activity, int choice) {
        this.activity = activity;
        this.choice = choice;
    }
}
