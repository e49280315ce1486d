/*
 * Clips an image to a rectangle with rounded corners on one side, the left for imagePosition 0 and
 * the right for any other value. onDraw rebuilds the clip path from the current size on each draw,
 * and setImagePosition switches sides and asks for a redraw.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralladex.bonustradesimulator.R;

public class CalloutImageView extends AppCompatImageView {
    public Path clipPath;
    public int cornerRadius;
    public int imagePosition;

    public CalloutImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        imagePosition = 0;
        clipPath = new Path();
        cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.Callouts_CornerRadius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is reused across draws, so it is emptied first; otherwise old outlines from
        // earlier sizes would add to the clip.
        clipPath.reset();

        // Position 0 rounds the left corners, any other value rounds the right corners
        if (imagePosition == 0) {
            // Each corner is a quadratic curve whose control point is the real corner. Example:
            // 300 x 100 with radius 12 runs (12,0) to (300,0) to (300,100) to (12,100), curves to
            // (0,88), goes up to (0,12) and curves back to (12,0).
            clipPath.moveTo(cornerRadius, 0);
            clipPath.lineTo(getWidth(), 0);
            clipPath.lineTo(getWidth(), getHeight());
            clipPath.lineTo(cornerRadius, getHeight());
            clipPath.quadTo(0, getHeight(), 0, getHeight() - cornerRadius);
            clipPath.lineTo(0, cornerRadius);
            clipPath.quadTo(0, 0, cornerRadius, 0);
        } else {
            clipPath.moveTo(0, 0);
            clipPath.lineTo(getWidth() - cornerRadius, 0);
            clipPath.quadTo(getWidth(), 0, getWidth(), cornerRadius);
            clipPath.lineTo(getWidth(), getHeight() - cornerRadius);
            clipPath.quadTo(getWidth(), getHeight(), getWidth() - cornerRadius, getHeight());
            clipPath.lineTo(0, getHeight());
            clipPath.close();
        }

        // The clip is set before super.onDraw so the image itself is drawn inside the rounded
        // outline.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    public void setImagePosition(int position) {
        imagePosition = position;
        invalidate();
    }
}
