/*
 * Inflates a label, a value text and a bottom line into this layout, and takes the label's text
 * from index 3 of ResourceIds.attrsExtra. The value text is exposed so callers can fill it. The
 * bottom line starts disabled.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.ResourceIds;

public class TextViewField extends LinearLayout {

    public TextView label;
    public TextView valueText;
    public View bottomLine;

    public TextViewField(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.text_view_field, this, true);

        label = (TextView)findViewById(R.id.label);
        valueText = (TextView)findViewById(R.id.textView);
        bottomLine = findViewById(R.id.bottomLine);

        bottomLine.setEnabled(false);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                ResourceIds.attrsExtra,
                0, 0);
        try {
            label.setText(attributes.getString(3));
        } finally {
            // Recycled in finally so the TypedArray is released even if reading or setting the
            // label fails.
            attributes.recycle();
        }
    }

    /**
     * Same object as the public valueText field; callers set the shown value through it.
     */
    public TextView getTextView() {
        return valueText;
    }
}
