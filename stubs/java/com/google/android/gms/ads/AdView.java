// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (a banner), which no registry
// here serves. loadAd shows a plain placeholder box with the word "Ad", without network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        if (getChildCount() > 0) {
            return;
        }
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        int height = Math.round(50 * getResources().getDisplayMetrics().density);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
