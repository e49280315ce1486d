/*
 * A callout bubble with text, an icon and a dismiss button, whose layout is picked once at
 * construction. Attribute index 0 of ResourceIds.attrsBase, defaulting to 0, selects callout_left
 * for 0 and callout_right otherwise, and the same value tells the background image which side to
 * round. The dismiss click is passed on to the listener's ClickListener.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.ResourceIds;

public class CalloutView extends ConstraintLayout implements View.OnClickListener {
    public interface Listener {}

    public TextView textView;
    public ImageView iconView;
    public CalloutView.Listener listener;

    public CalloutView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResourceIds.attrsBase, 0, 0);
        // A missing attribute reads as 0, so the left layout is the default; the array is recycled
        // right after this single read.
        int position = typedArray.getInt(0, 0);
        typedArray.recycle();

        if (position == 0)
            ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callout_left, this, true);
        else
            ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.callout_right, this, true);

        ((CalloutImageView)findViewById(R.id.backgroundImageView)).setImagePosition(position);

        textView = (TextView)findViewById(R.id.text);
        iconView = (ImageView)findViewById(R.id.icon);

        findViewById(R.id.buttonGotIt).setOnClickListener(this);
    }

    /**
     * The listener is cast to CalloutsView, so any other Listener implementation throws
     * ClassCastException here; a null listener or a null ClickListener makes the click do nothing.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            CalloutsView.ClickListener clickListener = ((CalloutsView)listener).clickListener;
            if (clickListener != null)
                clickListener.onDismiss();
        }
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setText(int resourceId) {
        textView.setText(resourceId);
    }
}
