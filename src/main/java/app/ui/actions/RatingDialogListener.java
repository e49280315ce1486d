/*
 * Keeps the activity and its rate dialog together; ClearRatingFlagTask reads both fields to reset
 * ratingPending and dismiss the dialog.
 */
package app.ui.actions;

import app.dialog.RateDialog;

public class RatingDialogListener implements RateDialog.RateDialogListener {
    public final BaseActivity activity;
    public final RateDialog dialog;

    public RatingDialogListener(BaseActivity activity, RateDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
