/*
 * Handles feedback submission with a rating chosen earlier: it shows the thanks dialog and then
 * posts the text with that rating through sendFeedbackReport. The menu path in BaseActivity, by
 * contrast, always sends 0.
 */
package app.ui.actions;

import app.dialog.FeedbackDialog;
import app.dialog.FeedbackThanksDialog;

public class RatingFeedbackCallback implements FeedbackDialog.FeedbackCallback {
    public final BaseActivity activity;
    public final int rating;

    public RatingFeedbackCallback(BaseActivity activity, int rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void onSubmit(String feedback) {
        FeedbackThanksDialog dialog = new FeedbackThanksDialog();
        dialog.show(activity.getSupportFragmentManager(), "dialogThanksForRating");
        activity.sendFeedbackReport(rating, feedback);
    }
}
