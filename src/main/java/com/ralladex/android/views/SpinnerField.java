/*
 * A labelled field: a text view shows the current choice and a spinner holds the choices. Tapping
 * the text enables the bottom line and opens the spinner. Each selection copies the item's string
 * into the text. setAdapter also pre-fills the text with the first item.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.ResourceIds;

public class SpinnerField extends LinearLayout implements View.OnClickListener {

    public TextView label;
    public TextView valueText;
    public Spinner spinner;
    public View bottomLine;

    public SpinnerField(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.spinner_field, this, true);

        label = (TextView)findViewById(R.id.label);
        valueText = (TextView)findViewById(R.id.textView);
        spinner = (Spinner)findViewById(R.id.spinner);
        bottomLine = findViewById(R.id.bottomLine);

        // The label comes from index 3 of ResourceIds.attrsExtra; the finally block recycles the
        // TypedArray even when setText throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                ResourceIds.attrsExtra,
                0, 0);
        try {
            label.setText(attributes.getString(3));
        } finally {
            attributes.recycle();
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the item's toString form, the same form getSelectedItem returns.
                valueText.setText(spinner.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        valueText.setOnClickListener(this);
        // The line starts disabled and is enabled on the first tap; nothing here disables it
        // again.
        bottomLine.setEnabled(false);
    }

    public String getSelectedItem() {
        return spinner.getSelectedItem().toString();
    }

    @Override
    public void onClick(View view) {
        if (view == valueText) {
            bottomLine.setEnabled(true);
            spinner.performClick();
        }
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // The text shows the first item at once, without waiting for the spinner to report a
        // selection; an empty adapter leaves the previous text unchanged.
        if (adapter.getCount() > 0) {
            valueText.setText(adapter.getItem(0).toString());
        }
        spinner.setAdapter(adapter);
    }

    public void setSelection(int position) {
        spinner.setSelection(position);
    }
}
