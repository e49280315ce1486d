/*
 * Extends the material bottom navigation view to hang a count badge on the item whose view has the
 * action_alerts id. The constructor adds a hidden TextView badge to that item view, and
 * setAlertsCount later shows it with a number or hides it.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

public class BottomNavigationView extends com.google.android.material.bottomnavigation.BottomNavigationView {
    public TextView alertsBadge;

    public BottomNavigationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        FrameLayout alertsView;
        // When no view carries that id, no badge is made, alertsBadge stays null, and
        // setAlertsCount does nothing. A found view must be a FrameLayout for the cast to succeed.
        if ((alertsView = (FrameLayout)findViewById(R.id.action_alerts)) != null) {
            alertsBadge = new TextView(getContext());
            alertsBadge.setBackgroundResource(R.drawable.alert_badge);
            alertsBadge.setTextColor(Color.WHITE);
            alertsBadge.setTextSize(10);
            alertsBadge.setGravity(Gravity.CENTER);
            alertsBadge.setWidth(getContext().getResources().getDimensionPixelSize(R.dimen.AlertsBadgeSize));
            alertsBadge.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.AlertsBadgeSize));

            // The badge must be added first: addView gives it FrameLayout layout params, which the
            // next lines read and change.
            alertsView.addView(alertsBadge);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)alertsBadge.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.AlertsBadgeLeftMargin);
            layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.AlertsBadgeTopMargin);
            alertsBadge.setLayoutParams(layoutParams);

            alertsBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Counts below 1, zero and negatives included, hide the badge; for example 3 shows the text
     * "3".
     */
    public void setAlertsCount(int alertsCount) {
        if (alertsBadge != null) {
            if (alertsCount < 1)
                alertsBadge.setVisibility(View.GONE);
            else {
                alertsBadge.setVisibility(View.VISIBLE);
                alertsBadge.setText(String.format("%s", alertsCount));
            }
        }
    }
}
