/*
 * A labelled text input row that inflates its own layout and reads its label, input type, hint and
 * optional icon from styled attributes. Its bottom line is enabled while the edit text has focus
 * and disabled otherwise, and icon clicks go to the listener set through setOnIconClickListener.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.ResourceIds;

public class EditTextField extends LinearLayout implements View.OnFocusChangeListener {
    public TextView label;
    public EditText editText;
    public View bottomLine;
    public ImageView icon;

    public EditTextField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_text_field, this, true);

        label = (TextView)findViewById(R.id.label);
        editText = (EditText)findViewById(R.id.editText);
        bottomLine = findViewById(R.id.bottomLine);
        icon = (ImageView)findViewById(R.id.icon);

        editText.setOnFocusChangeListener(this);

        // Starts unfocused-looking; onFocusChange switches it with the edit text's focus.
        bottomLine.setEnabled(false);

        // Indices into ResourceIds.attrsExtra: 3 is the label, 0 the input type defaulting to
        // TYPE_CLASS_TEXT, 1 the hint and 2 the icon. The finally block recycles the array even if
        // a setter throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, ResourceIds.attrsExtra, 0, 0);

        try {
            label.setText(attributes.getString(3));
            editText.setInputType(attributes.getInt(0, InputType.TYPE_CLASS_TEXT));
            editText.setHint(attributes.getString(1));

            // Without the icon attribute, the icon keeps whatever the inflated layout gave it.
            Drawable drawable = attributes.getDrawable(2);
            if (drawable != null)
                icon.setImageDrawable(drawable);
        } finally {
            attributes.recycle();
        }
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // Only the inner edit text drives the bottom line.
        if (view != editText)
            return;

        bottomLine.setEnabled(focus);
    }

    public void setOnIconClickListener(OnClickListener listener) {
        icon.setOnClickListener(listener);
    }
}
