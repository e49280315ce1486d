/*
 * Shows a rating dialog with a star bar, five status views and a close button, and turns a star
 * selection into a follow-up action on the listener's activity. Selecting a star marks the
 * activity's rating as pending and clears that flag after a delay through ClearRatingFlagTask. It
 * then calls onRatingSelected and branches on the star count. The close button dismisses the
 * dialog and, when a listener is set, tells the activity the dialog was closed. The listener must
 * be a RatingDialogListener, which gives access to the activity.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralladex.android.views.RatingBar;
import com.ralladex.bonustradesimulator.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.actions.BaseActivity;
import app.ui.actions.RatingFeedbackCallback;
import app.ui.actions.ClearRatingFlagTask;
import app.ui.actions.RatingDialogListener;

public class RateDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public RateDialogListener listener;

    /**
     * Sizes statusViews. onCreateDialog fills exactly five slots, so a smaller value throws and a
     * larger one leaves nulls.
     */
    public int starCount = 5;

    /**
     * The array is sized from starCount when the field is initialised, so changing starCount later
     * does not resize it.
     */
    public View[] statusViews = new View[starCount];
    public View message;
    public RatingBar ratingBar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_rate, null);
        builder.setView(dialogLayout);

        message = dialogLayout.findViewById(R.id.message);

        // init status views
        statusViews[0] = dialogLayout.findViewById(R.id.status_rate_1);
        statusViews[1] = dialogLayout.findViewById(R.id.status_rate_2);
        statusViews[2] = dialogLayout.findViewById(R.id.status_rate_3);
        statusViews[3] = dialogLayout.findViewById(R.id.status_rate_4);
        statusViews[4] = dialogLayout.findViewById(R.id.status_rate_5);

        ratingBar = (RatingBar) dialogLayout.findViewById(R.id.rating_bar);
        // The custom RatingBar calls StarSelectListener with the selected star count.
        ratingBar.setOnStarSelectListener(new StarSelectListener());

        // No builder buttons are set, so this layout button and the star bar are the only controls
        // handled here.
        View negativeButton = dialogLayout.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        // dismiss() runs even without a listener. onRateDialogClosed needs a
        // RatingDialogListener.
        if (view.getId() == R.id.button_negative) {
            RateDialog.this.dismiss();
            RateDialogListener action = RateDialog.this.listener;
            if (action != null) {
                ((RatingDialogListener) action).activity.onRateDialogClosed();
            }
        }
    }

    /**
     * Inner class, so it reads the enclosing fragment's current listener at tap time rather than
     * at construction.
     */
    public class StarSelectListener implements RatingBar.OnStarSelectListener {

        @Override
        public void onStarSelected(int rating) {
            RateDialogListener action = RateDialog.this.listener;
            // Without a listener a star tap does nothing, and the pending flag is never set.
            if (action == null) {
                return;
            }
            RatingDialogListener rateHandler = ((RatingDialogListener) action);
            // ratingPending is set before any other work, so a second star tap on the same
            // activity is ignored.
            if (rateHandler.activity.ratingPending) {
                return;
            }
            rateHandler.activity.ratingPending = true;
            // The Handler binds to the current thread's looper. ClearRatingFlagTask runs 250 ms
            // later.
            new Handler().postDelayed(new ClearRatingFlagTask(rateHandler), 250);

            BaseActivity activity = rateHandler.activity;
            // onRatingSelected runs for every accepted tap, before the switch on rating.
            activity.onRatingSelected();

            // rating is the selected star count. 4 shows a snackbar. 5 opens the store page if
            // available, with a long toast. Any other value opens FeedbackDialog with that
            // rating.
            switch (rating) {
                case 4:
                    activity.showSnackbar(R.string.DialogRate_ToastAfterClose);
                    break;
                case 5:
                    // For example, 5 stars without own billing falls back to the same snackbar as
                    // 4 stars.
                    if (activity.hasOwnBilling()) {
                        activity.openStorePage("com.ralladex.bonustradesimulator");
                        Toast.makeText(activity.getApplicationContext(), R.string.DialogRate_ToastAfterFiveStars, Toast.LENGTH_LONG).show();
                    } else {
                        activity.showSnackbar(R.string.DialogRate_ToastAfterClose);
                    }
                    break;
                default:
                    // Ratings 1 to 3, or any other count the bar reports, reach this branch.
                    FeedbackDialog feedbackDialog = new FeedbackDialog();
                    feedbackDialog.callback = new RatingFeedbackCallback(activity, rating);
                    feedbackDialog.show(activity.getSupportFragmentManager(), "dialogFeedback");
                    break;
            }
        }

    }

    /**
     * Marker interface with no methods. Both handlers cast it to RatingDialogListener.
     */
    public interface RateDialogListener {

    }

}
