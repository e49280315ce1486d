/*
 * Draws a two-row numeric keypad: 1 to 6 on top, and 7, 8, 9, 0, backspace and confirm below.
 * onMeasure gives every key the same cell size, a sixth of the width and half of the height, with
 * the height capped at 250 px unless fixed exactly. onLayout then places the keys left to right
 * using those measured sizes. Every key shares this view as its click listener, and onClick turns
 * the clicked key back into a listener callback.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralladex.bonustradesimulator.R;

public class SlimKeyboardView extends ViewGroup implements View.OnClickListener {

    /**
     * Digits arrive as plain ints from 0 to 9; backspace and confirm have their own callbacks.
     */
    public interface OnKeyPressListener {
        void onDigit(int digit);
        void onBackspace();
        void onConfirm();
    }

    public View button1;
    public View button2;
    public View button3;
    public View button4;
    public View button5;
    public View button6;
    public View button7;
    public View button8;
    public View button9;
    public View button0;
    public View backspaceButton;
    public View confirmButton;

    /**
     * While null, key presses are ignored.
     */
    public OnKeyPressListener keyPressListener;

    public SlimKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        button1 = createKey(context, "1");
        button2 = createKey(context, "2");
        button3 = createKey(context, "3");
        button4 = createKey(context, "4");
        button5 = createKey(context, "5");
        button6 = createKey(context, "6");
        button7 = createKey(context, "7");
        button8 = createKey(context, "8");
        button9 = createKey(context, "9");
        button0 = createKey(context, "0");
        // The backspace and confirm keys are images on the same background as the digit keys, with
        // the icon centred and not scaled.
        ImageView backspace = new ImageView(context);
        backspace.setBackground(context.getDrawable(R.drawable.slim_keyboard_button));
        backspace.setImageResource(R.drawable.keyboard_backspace_white_24dp);
        backspace.setScaleType(ImageView.ScaleType.CENTER);
        backspaceButton = backspace;
        ImageView confirm = new ImageView(context);
        confirm.setBackground(context.getDrawable(R.drawable.slim_keyboard_button));
        confirm.setImageResource(R.drawable.check_white_24dp);
        confirm.setScaleType(ImageView.ScaleType.CENTER);
        confirmButton = confirm;

        // One shared listener; onClick tells the keys apart by object identity, not by label.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Placement is decided by onLayout through the fields, not by child index, so this order
        // only affects drawing.
        addView(button1);
        addView(button2);
        addView(button3);
        addView(button4);
        addView(button5);
        addView(button6);
        addView(button7);
        addView(button8);
        addView(button9);
        addView(button0);
        addView(backspaceButton);
        addView(confirmButton);
    }

    /**
     * Text size 18 is in scaled pixels, the unit setTextSize(float) uses, so it follows the user's
     * font scale.
     */
    public final View createKey(Context context, String label) {
        TextView button = new TextView(context);
        button.setBackground(context.getDrawable(R.drawable.slim_keyboard_button));
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setText(label);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (keyPressListener == null) {
            return;
        }
        // Reference comparison against the stored fields; a view that is none of the twelve keys
        // falls through and nothing is called.
        if (view == button1) {
            keyPressListener.onDigit(1);
        } else if (view == button2) {
            keyPressListener.onDigit(2);
        } else if (view == button3) {
            keyPressListener.onDigit(3);
        } else if (view == button4) {
            keyPressListener.onDigit(4);
        } else if (view == button5) {
            keyPressListener.onDigit(5);
        } else if (view == button6) {
            keyPressListener.onDigit(6);
        } else if (view == button7) {
            keyPressListener.onDigit(7);
        } else if (view == button8) {
            keyPressListener.onDigit(8);
        } else if (view == button9) {
            keyPressListener.onDigit(9);
        } else if (view == button0) {
            keyPressListener.onDigit(0);
        } else if (view == backspaceButton) {
            keyPressListener.onBackspace();
        } else if (view == confirmButton) {
            keyPressListener.onConfirm();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Top row: each key starts at the previous key's right edge. Using button1's measured
        // width for button2 gives the same x as button1.getRight(), since button1 sits at 0.
        button1.layout(0, 0, button1.getMeasuredWidth(), button1.getMeasuredHeight());
        button2.layout(
                button1.getMeasuredWidth(), 0,
                button1.getMeasuredWidth() + button2.getMeasuredWidth(), button2.getMeasuredHeight());
        button3.layout(
                button2.getRight(), 0,
                button2.getRight() + button3.getMeasuredWidth(), button3.getMeasuredHeight());
        button4.layout(
                button3.getRight(), 0,
                button3.getRight() + button4.getMeasuredWidth(), button4.getMeasuredHeight());
        button5.layout(
                button4.getRight(), 0,
                button4.getRight() + button5.getMeasuredWidth(), button5.getMeasuredHeight());
        button6.layout(
                button5.getRight(), 0,
                button5.getRight() + button6.getMeasuredWidth(), button6.getMeasuredHeight());
        // The bottom row starts at y = button1's measured height, and keys 8 to confirm reuse
        // button7's top, so the row stays level.
        button7.layout(
                0, button1.getMeasuredHeight(),
                button7.getMeasuredWidth(), button1.getMeasuredHeight() + button7.getMeasuredHeight());
        button8.layout(
                button7.getRight(), button7.getTop(),
                button7.getRight() + button8.getMeasuredWidth(), button7.getTop() + button8.getMeasuredHeight());
        button9.layout(
                button8.getRight(), button7.getTop(),
                button8.getRight() + button9.getMeasuredWidth(), button7.getTop() + button9.getMeasuredHeight());
        button0.layout(
                button9.getRight(), button7.getTop(),
                button9.getRight() + button0.getMeasuredWidth(), button7.getTop() + button0.getMeasuredHeight());
        backspaceButton.layout(
                button0.getRight(), button7.getTop(),
                button0.getRight() + backspaceButton.getMeasuredWidth(), button7.getTop() + backspaceButton.getMeasuredHeight());
        confirmButton.layout(
                backspaceButton.getRight(), button7.getTop(),
                backspaceButton.getRight() + confirmButton.getMeasuredWidth(), button7.getTop() + confirmButton.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set here is replaced by setMeasuredDimension at the end; the call only
        // satisfies the framework.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("SlimKeyboardView", MeasureSpec.toString(heightMeasureSpec));
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST is capped at 250 px (AT_MOST 400 gives 250, AT_MOST 180 stays 180). EXACTLY is
        // kept as given, even above 250. UNSPECIFIED always becomes 250.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                if (maxHeight >= 250) {
                    maxHeight = 250;
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                maxHeight = 250;
                break;
        }

        // Integer division: a width of 1080 gives 180 px keys and a height of 250 gives 125 px
        // rows. A width of 1085 also gives 180, leaving 5 px empty at the right. The width mode is
        // not checked, so an UNSPECIFIED width of 0 gives zero-width keys.
        final int cellWidth = maxWidth / 6;
        final int cellHeight = maxHeight / 2;

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        button1.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button2.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button3.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button4.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button5.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button6.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button7.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button8.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button9.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        button0.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        backspaceButton.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        confirmButton.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        // Reports the full width and the clamped height rather than the sum of the cells, so an
        // odd height leaves 1 px below the bottom row.
        setMeasuredDimension(maxWidth, maxHeight);
    }

    public void setKeyPressListener(OnKeyPressListener listener) {
        keyPressListener = listener;
    }
}
