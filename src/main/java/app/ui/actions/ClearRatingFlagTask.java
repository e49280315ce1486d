package app.ui.actions;

public class ClearRatingFlagTask implements Runnable {
    public final RatingDialogListener listener;

    public ClearRatingFlagTask(RatingDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Clears ratingPending first, then dismisses the paired dialog.
        listener.activity.ratingPending = false;
        listener.dialog.dismiss();
    }
}
