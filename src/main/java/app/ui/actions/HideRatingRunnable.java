/*
 * Deferred task that hides the rating view of an AboutActivity when it runs.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.AboutActivity;
import com.ralladex.bonustradesimulator.R;

/**
 * Hides the rating view in AboutActivity. If the current layout has no R.id.rating view,
 * findViewById returns null and this throws.
 */
public class HideRatingRunnable implements Runnable {
    public final AboutActivity activity;

    public HideRatingRunnable(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // GONE rather than INVISIBLE, so the view also stops taking up space in the layout.
        activity.findViewById(R.id.rating).setVisibility(View.GONE);
    }
}
