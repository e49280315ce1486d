/*
 * Handles the dismiss action of the callouts view by hiding that view through the holder's main
 * activity; GONE also gives up its layout space.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.MainActivity;
import com.ralladex.android.views.CalloutsView;

public class CalloutListener implements CalloutsView.ClickListener {
    public final MainActivity.SessionTimerListener holder;

    public CalloutListener(MainActivity.SessionTimerListener holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss() {
        holder.activity.calloutsView.setVisibility(View.GONE);
    }
}
