/*
 * Draws a dimmed overlay with a blurred clear hole over a rectangular hotpoint and places a
 * pointer and one callout bubble beside it. setHotpoint stores the rectangle and calls
 * layoutCallouts, which picks a quadrant from the hotpoint centre and sets margins from the
 * children's measured sizes. onSizeChanged allocates the offscreen bitmap that onDraw paints and
 * then copies to the screen. While animating is true, layoutCallouts moves views without changing
 * their visibility and onDraw leaves out the hole. Both child callouts report dismissal through
 * clickListener.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralladex.bonustradesimulator.R;

/**
 * Implementing CalloutView.Listener is what lets each CalloutView cast its listener back to this
 * class.
 */
public class CalloutsView extends FrameLayout implements CalloutView.Listener {
    public interface ClickListener {
        void onDismiss();
    }

    public View calloutPointerUp;
    public View calloutPointerDown;
    public CalloutView calloutViewLeft;
    public CalloutView calloutViewRight;
    public ClickListener clickListener;
    /**
     * Offscreen buffer sized to this view in onSizeChanged; onDraw paints into it through the
     * canvas field below, which is separate from the canvas onDraw receives.
     */
    public Bitmap bitmap;
    public Canvas canvas;

    public Paint bitmapPaint = new Paint();
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint hotpointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * True between hideCallouts and its delayed layout; show() also clears it.
     */
    public boolean animating = false;

    /**
     * Hotpoint edges are in this view's own pixel coordinates.
     */
    public int hotpointLeft;
    public int hotpointTop;
    public int hotpointRight;
    public int hotpointBottom;
    public int minOuterMargin;
    public int hotpointBlurRadius;
    public int hotpointBlurPadding;

    public CalloutsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Without this, a FrameLayout with no background skips onDraw and the overlay would never
        // be painted.
        setWillNotDraw(false);
        setClipChildren(false);

        minOuterMargin = context.getResources().getDimensionPixelOffset(R.dimen.Callouts_MinOuterMargin);

        hotpointBlurRadius = context.getResources().getDimensionPixelOffset(R.dimen.Callouts_HotpointBlurRadius);
        hotpointBlurPadding = context.getResources().getDimensionPixelOffset(R.dimen.Callouts_HotpointBlurPadding);

        // Black at alpha 150 of 255 dims whatever is behind the view.
        backgroundPaint.setColor(Color.argb(150, 0, 0, 0));
        backgroundPaint.setStyle(Paint.Style.FILL);

        hotpointPaint.setColor(Color.TRANSPARENT);
        // CLEAR turns the covered pixels of the offscreen bitmap transparent, and the blur mask
        // fades the hole's edge.
        hotpointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        hotpointPaint.setMaskFilter(new BlurMaskFilter(hotpointBlurRadius, BlurMaskFilter.Blur.NORMAL));

        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_callouts, this, true);

        calloutPointerUp = findViewById(R.id.calloutPointerUp);
        calloutPointerDown = findViewById(R.id.calloutPointerDown);
        calloutViewLeft = findViewById(R.id.calloutViewLeft);
        calloutViewRight = findViewById(R.id.calloutViewRight);

        calloutViewLeft.setListener(this);
        calloutViewRight.setListener(this);
    }

    /**
     * INVISIBLE keeps the views in the layout. After 500 ms layoutCallouts sets visibility again
     * for the current quadrant. Each call posts its own runnable, so with repeated calls the first
     * to run clears animating.
     */
    public void hideCallouts() {
        animating = true;
        calloutPointerUp.setVisibility(View.INVISIBLE);
        calloutPointerDown.setVisibility(View.INVISIBLE);
        calloutViewLeft.setVisibility(View.INVISIBLE);
        calloutViewRight.setVisibility(View.INVISIBLE);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                layoutCallouts();
            }
        }, 500);
    }

    /**
     * Shows the callouts at the current hotpoint at once, without the hiding delay.
     */
    public void show() {
        animating = false;
        layoutCallouts();
        // Redraws so onDraw cuts the hole again now that animating is false.
        invalidate();
    }

    /**
     * Both bubbles get the same icon and text, because which one shows depends on the quadrant.
     */
    public void setCalloutIcon(int iconResourceId) {
        calloutViewLeft.setIcon(iconResourceId);
        calloutViewRight.setIcon(iconResourceId);
    }

    public void setCalloutText(int textResourceId) {
        calloutViewLeft.setText(textResourceId);
        calloutViewRight.setText(textResourceId);
    }

    public void setHotpoint(final int left, final int top, final int right, final int bottom) {
        hotpointLeft = left;
        hotpointTop = top;
        hotpointRight = right;
        hotpointBottom = bottom;

        layoutCallouts();
    }

    public final void layoutCallouts() {
        // Pointers and bubbles are placed by their natural sizes, measured here: a view that was
        // GONE, or is placed from inside a layout pass, has no finished layout to read them from.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(unspecified, unspecified);

        // The pointer sits below the hotpoint in the upper half of the view and above it in the lower half
        int pointerX = hotpointLeft + (hotpointRight - hotpointLeft) / 2;
        // Example: in a 1000x2000 view, hotpoint (100, 300, 300, 400) gives pointerX 200. The
        // centre y is 350, which is at most 1000, so pointerY is 400 and the first branch is
        // taken.
        // The branches below go by the same half, so a hotpoint across the middle keeps its pointer
        // and bubble outside it.
        boolean upperHalf = hotpointTop + (hotpointBottom - hotpointTop) / 2 <= getHeight() / 2;
        int pointerY = upperHalf ? hotpointBottom : hotpointTop;

        // Upper-left: the up pointer sits under the hotpoint and the right-hand bubble below it.
        // Only the left edge is clamped: pointerX 200 with a 600 px bubble gives 200 - 300 = -100,
        // raised to minOuterMargin.
        if ((pointerX <= getWidth() / 2) && upperHalf) {
            // While animating, visibility stays as hideCallouts left it and only positions change.
            if (!animating) {
                calloutPointerUp.setVisibility(View.VISIBLE);
                calloutPointerDown.setVisibility(View.GONE);
                calloutViewLeft.setVisibility(View.GONE);
                calloutViewRight.setVisibility(View.VISIBLE);
            }

            FrameLayout.LayoutParams calloutPointerUpLayoutParams = (FrameLayout.LayoutParams)calloutPointerUp.getLayoutParams();
            calloutPointerUpLayoutParams.leftMargin = pointerX - calloutPointerUp.getMeasuredWidth() / 2;
            calloutPointerUpLayoutParams.topMargin = pointerY;
            calloutPointerUp.setLayoutParams(calloutPointerUpLayoutParams);

            FrameLayout.LayoutParams calloutViewRightLayoutParams = (FrameLayout.LayoutParams)calloutViewRight.getLayoutParams();
            // The bubble sits directly below the up pointer.
            calloutViewRightLayoutParams.topMargin = pointerY + calloutPointerUp.getMeasuredHeight();
            calloutViewRightLayoutParams.leftMargin = pointerX - calloutViewRight.getMeasuredWidth() / 2;
            if (calloutViewRightLayoutParams.leftMargin < minOuterMargin)
                calloutViewRightLayoutParams.leftMargin = minOuterMargin;
            calloutViewRight.setLayoutParams(calloutViewRightLayoutParams);
        } else if ((pointerX > getWidth() / 2) && upperHalf) {
            if (!animating) {
                calloutPointerUp.setVisibility(View.VISIBLE);
                calloutPointerDown.setVisibility(View.GONE);
                calloutViewLeft.setVisibility(View.VISIBLE);
                calloutViewRight.setVisibility(View.GONE);
            }

            FrameLayout.LayoutParams calloutPointerUpLayoutParams = (FrameLayout.LayoutParams)calloutPointerUp.getLayoutParams();
            calloutPointerUpLayoutParams.leftMargin = pointerX - calloutPointerUp.getMeasuredWidth() / 2;
            calloutPointerUpLayoutParams.topMargin = pointerY;
            calloutPointerUp.setLayoutParams(calloutPointerUpLayoutParams);

            FrameLayout.LayoutParams calloutViewLeftLayoutParams = (FrameLayout.LayoutParams)calloutViewLeft.getLayoutParams();
            calloutViewLeftLayoutParams.topMargin = pointerY + calloutPointerUp.getMeasuredHeight();
            calloutViewLeftLayoutParams.leftMargin = pointerX - calloutViewLeft.getMeasuredWidth() / 2;
            if (calloutViewLeftLayoutParams.leftMargin > getWidth() - calloutViewLeft.getMeasuredWidth() - minOuterMargin)
                calloutViewLeftLayoutParams.leftMargin = getWidth() - calloutViewLeft.getMeasuredWidth() - minOuterMargin;
            calloutViewLeft.setLayoutParams(calloutViewLeftLayoutParams);
        } else if ((pointerX <= getWidth() / 2) && !upperHalf) {
            if (!animating) {
                calloutPointerUp.setVisibility(View.GONE);
                calloutPointerDown.setVisibility(View.VISIBLE);
                calloutViewLeft.setVisibility(View.GONE);
                calloutViewRight.setVisibility(View.VISIBLE);
            }

            FrameLayout.LayoutParams calloutPointerDownLayoutParams = (FrameLayout.LayoutParams)calloutPointerDown.getLayoutParams();
            calloutPointerDownLayoutParams.leftMargin = pointerX - calloutPointerDown.getMeasuredWidth() / 2;
            calloutPointerDownLayoutParams.topMargin = pointerY - calloutPointerDown.getMeasuredHeight();
            calloutPointerDown.setLayoutParams(calloutPointerDownLayoutParams);

            FrameLayout.LayoutParams calloutViewRightLayoutParams = (FrameLayout.LayoutParams)calloutViewRight.getLayoutParams();
            calloutViewRightLayoutParams.topMargin = calloutPointerDownLayoutParams.topMargin - calloutViewRight.getMeasuredHeight();
            calloutViewRightLayoutParams.leftMargin = pointerX - calloutViewRight.getMeasuredWidth() / 2;
            if (calloutViewRightLayoutParams.leftMargin < minOuterMargin)
                calloutViewRightLayoutParams.leftMargin = minOuterMargin;
            calloutViewRight.setLayoutParams(calloutViewRightLayoutParams);
        } else {
            if (!animating) {
                calloutPointerUp.setVisibility(View.GONE);
                calloutPointerDown.setVisibility(View.VISIBLE);
                calloutViewLeft.setVisibility(View.VISIBLE);
                calloutViewRight.setVisibility(View.GONE);
            }

            FrameLayout.LayoutParams calloutPointerDownLayoutParams = (FrameLayout.LayoutParams)calloutPointerDown.getLayoutParams();
            calloutPointerDownLayoutParams.leftMargin = pointerX - calloutPointerDown.getMeasuredWidth() / 2;
            calloutPointerDownLayoutParams.topMargin = pointerY - calloutPointerDown.getMeasuredHeight();
            calloutPointerDown.setLayoutParams(calloutPointerDownLayoutParams);

            FrameLayout.LayoutParams calloutViewLeftLayoutParams = (FrameLayout.LayoutParams)calloutViewLeft.getLayoutParams();
            calloutViewLeftLayoutParams.topMargin = calloutPointerDownLayoutParams.topMargin - calloutViewLeft.getMeasuredHeight();
            calloutViewLeftLayoutParams.leftMargin = pointerX - calloutViewLeft.getMeasuredWidth() / 2;
            if (calloutViewLeftLayoutParams.leftMargin > getWidth() - calloutViewLeft.getMeasuredWidth() - minOuterMargin)
                calloutViewLeftLayoutParams.leftMargin = getWidth() - calloutViewLeft.getMeasuredWidth() - minOuterMargin ;
            calloutViewLeft.setLayoutParams(calloutViewLeftLayoutParams);
        }
    }

    public void setListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Draws the overlay behind the children, since children are drawn after onDraw. It needs
     * onSizeChanged to have created the bitmap first.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is cleared each draw; otherwise the translucent fill would build up darker
        // and cover the previous hole.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        // Cut a blurred hole in the dimmed overlay around the hotpoint
        if (!animating)
            this.canvas.drawRect(hotpointLeft - hotpointBlurPadding, hotpointTop - hotpointBlurPadding, hotpointRight + hotpointBlurPadding, hotpointBottom + hotpointBlurPadding, hotpointPaint);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A fresh buffer for each new size replaces the previous one.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // The quadrant and the clamps depend on this view's size, which is only now known.
        layoutCallouts();
    }
}
