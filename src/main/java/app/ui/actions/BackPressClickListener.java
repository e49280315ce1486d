/*
 * Forwards a click on any view it is attached to into the held full-app activity's back-press
 * handling, so a button acts like the system back key.
 */
package app.ui.actions;

import android.view.View;

import com.ralladex.android.apps.bonustrade.activities.FullAppActivity;

public class BackPressClickListener implements View.OnClickListener {
    public final FullAppActivity activity;

    public BackPressClickListener(FullAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
