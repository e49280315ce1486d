package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralladex.android.views.RatingBar;
import com.ralladex.bonustradesimulator.R;

import d.b.c.g_2;
import d.b.c.q;

import app.trading.core.base.BaseActivity;
import app.trading.core.base.FeedbackSubmitCallback;
import app.trading.core.base.RatingDelayedTask;

public class RateDialog extends q implements View.OnClickListener {

    public RateDialogListener listener;

    /**
     * Field initializers run in textual order, so starCount must stay above statusViews. Otherwise
     * the array gets length 0 instead of 5.
     */
    public int starCount = 5;

    public View[] statusViews = new View[starCount];
    public View message;
    public RatingBar ratingBar;

    @Override
    public Dialog g0(Bundle savedInstanceState) {
        g_2.a builder = new g_2.a(e());
        LayoutInflater inflater = e().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_rate, null);
        builder.e(dialogLayout);

        message = dialogLayout.findViewById(R.id.message);

        // init status views
        statusViews[0] = dialogLayout.findViewById(R.id.status_rate_1);
        statusViews[1] = dialogLayout.findViewById(R.id.status_rate_2);
        statusViews[2] = dialogLayout.findViewById(R.id.status_rate_3);
        statusViews[3] = dialogLayout.findViewById(R.id.status_rate_4);
        statusViews[4] = dialogLayout.findViewById(R.id.status_rate_5);

        ratingBar = (RatingBar) dialogLayout.findViewById(R.id.rating_bar);
        ratingBar.setOnStarSelectListener(new StarSelectListener());

        View negativeButton = dialogLayout.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(this);

        return builder.a();
    }

    @Override
    public void onClick(View view) {
        // f0(false, false) runs even without a listener. onRateDialogClosed needs a
        // BaseActivity.RateHandler.
        if (view.getId() == R.id.button_negative) {
            RateDialog.this.f0(false, false);
            RateDialogListener action = RateDialog.this.listener;
            if (action != null) {
                ((BaseActivity.RateHandler) action).this$0.onRateDialogClosed();
            }
        }
    }

    public class StarSelectListener implements RatingBar.OnStarSelectListener {

        @Override
        public void onStarSelected(int i) {
            RateDialogListener action = RateDialog.this.listener;
            if (action == null) {
                return;
            }
            BaseActivity.RateHandler rateHandler = ((BaseActivity.RateHandler) action);
            // ratingHandled is set before any other work, so a second star tap on the same
            // activity is ignored.
            if (rateHandler.this$0.ratingHandled) {
                return;
            }
            rateHandler.this$0.ratingHandled = true;
            // The Handler binds to the current thread's looper. RatingDelayedTask runs 250 ms
            // later.
            new Handler().postDelayed(new RatingDelayedTask(rateHandler), 250);

            BaseActivity activity = rateHandler.this$0;
            activity.onRatingSelected();

            // i is the selected star count. 4 shows a toast. 5 opens the store page if available,
            // with a long toast (1 is Toast.LENGTH_LONG). Any other value opens FeedbackDialog
            // with i as the rating.
            switch (i) {
                case 4:
                    activity.showToast(R.string.DialogRate_ToastAfterClose);
                    break;
                case 5:
                    if (activity.isStoreAvailable()) {
                        activity.openStorePage("com.example.tradeapp");
                        Toast et = Toast.makeText(activity.getApplicationContext(), R.string.DialogRate_ToastAfterFiveStars, 1);
                        et.show();
                    } else {
                        activity.showToast(R.string.DialogRate_ToastAfterClose);
                    }
                    break;
                default:
                    BaseActivity activity2 = rateHandler.this$0;
                    FeedbackDialog feedbackDialog = new FeedbackDialog();
                    feedbackDialog.callback = new FeedbackSubmitCallback(activity2, i);
                    feedbackDialog.j0(activity2.q(), "dialogFeedback");
                    break;
            }
        }

    }

    public interface RateDialogListener {

    }

}
