package app.ui.actions;

import app.dialog.QuestionFeedbackDialog;

/**
 * Stores the activity and a rating; showExperienceDialog passes 0.
 */
public class FeedbackListener implements QuestionFeedbackDialog.QuestionFeedbackListener {
    public final BaseActivity activity;
    public final int rating;

    public FeedbackListener(BaseActivity activity, int rating) {
        this.activity = activity;
        this.rating = rating;
    }
}
