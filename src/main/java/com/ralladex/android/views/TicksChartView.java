/*
 * Draws a window of the newest points: onDraw reads the size once, finds the value range over the
 * price and the enabled overlays, maps each point to x by its index and to y by its value, then
 * paints grid, bands, overlays, price, trade markers, signal arrow and label in that order so
 * later items lie on top. The setters store state and invalidate on the UI thread, while redraw
 * may be called from any thread. A tap flips displayExtras, which also narrows the plot to make
 * room for price labels.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralladex.bonustradesimulator.R;

import app.trading.core.IndicatorSeries;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Line chart of the newest points of an IndicatorSeries: the price, the chosen overlays ("SMA" =
 * price, "EMA" = smoothed, "MAMA" = filtered, "BollingerBands" = bands), trade entry markers and
 * the signal marker with its label. A tap toggles the extras (grid and price labels).
 */
public class TicksChartView extends View {

    /**
     * Points shown across the width; older points of the series stay off screen.
     */
    public static final int VISIBLE_POINTS = 100;

    /**
     * Read on every draw; while it is null only the background is drawn.
     */
    public IndicatorSeries chartData;
    public boolean displayExtras;
    /**
     * Names outside the four checked in onDraw have no effect. The setter keeps the caller's set
     * itself, so later changes to it appear on the next draw.
     */
    public Set<String> visibleTechnicalIndicators = new HashSet<>();

    public Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint smaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint emaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint mamaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint bandsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The only line paint without anti-aliasing; the constructor gives it a width of 1.
     */
    public Paint gridPaint = new Paint();
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint callPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint putPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint signalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path reused by every drawSeries call and reset at the start of each.
     */
    public Path path = new Path();

    /**
     * Up to five decimals with no trailing zeros: 1.23400 shows as "1.234" and 2 as "2".
     */
    public DecimalFormat priceFormat = new DecimalFormat("#0.#####");

    public int defaultHeight;
    public float padding;
    public float markerRadius;

    public TicksChartView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        defaultHeight = getResources().getDimensionPixelSize(R.dimen.TicksChartView_Height);
        padding = getResources().getDimension(R.dimen.TicksChartView_Padding);
        markerRadius = getResources().getDimension(R.dimen.TicksChartView_MarkerRadius);
        float lineWidth = getResources().getDimension(R.dimen.TicksChartView_LineWidth);

        setBackgroundColor(ContextCompat.getColor(context, R.color.TicksChartView_Background));

        initLinePaint(pricePaint, R.color.TicksChartView_Price, lineWidth);
        initLinePaint(smaPaint, R.color.TicksChartView_Sma, lineWidth);
        initLinePaint(emaPaint, R.color.TicksChartView_Ema, lineWidth);
        initLinePaint(mamaPaint, R.color.TicksChartView_Mama, lineWidth);
        initLinePaint(bandsPaint, R.color.TicksChartView_Bands, lineWidth);
        // Grid lines stay one pixel wide whatever lineWidth is.
        initLinePaint(gridPaint, R.color.TicksChartView_Grid, 1);
        initLinePaint(callPaint, R.color.TicksChartView_Call, lineWidth);
        initLinePaint(putPaint, R.color.TicksChartView_Put, lineWidth);
        initLinePaint(signalPaint, R.color.TicksChartView_Signal, lineWidth);

        textPaint.setColor(ContextCompat.getColor(context, R.color.TicksChartView_Text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.TicksChartView_TextSize));
    }

    /**
     * Stroke style makes paths draw as lines rather than filled shapes.
     */
    public final void initLinePaint(Paint paint, int colorResId, float width) {
        paint.setColor(ContextCompat.getColor(getContext(), colorResId));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
    }

    /**
     * invalidate belongs on the UI thread; code on other threads should change the data and call
     * redraw instead.
     */
    public void setChartData(IndicatorSeries chartData) {
        this.chartData = chartData;
        invalidate();
    }

    public void setDisplayExtras(boolean displayExtras) {
        this.displayExtras = displayExtras;
        invalidate();
    }

    public void setVisibleTechnicalIndicators(Set<String> visibleTechnicalIndicators) {
        this.visibleTechnicalIndicators = visibleTechnicalIndicators;
        invalidate();
    }

    public Set<String> getVisibleTechnicalIndicators() {
        return visibleTechnicalIndicators;
    }

    /**
     * Safe from any thread: the draw is posted to the UI thread.
     */
    public void redraw() {
        postInvalidate();
    }

    /**
     * Example: with defaultHeight 300, an AT_MOST height of 200 gives 200 and one of 500 gives
     * 300; the width is taken from the spec even under UNSPECIFIED, where its size may be 0.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The chart takes the given width. Its height is its own under UNSPECIFIED, capped under
        // AT_MOST and the given one under EXACTLY.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP flips the extras, so one tap toggles once; returning true for every
        // action, DOWN included, keeps the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            displayExtras = !displayExtras;
            invalidate();
            // Lets click listeners and accessibility services see the tap as a click.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (chartData == null)
            return;

        // The series may grow while this runs, so the size is read once and only indexes below it
        // are used.
        ArrayList<IndicatorSeries.PricePoint> points = chartData.points;
        int size = points.size();
        // Fewer than two points can't form a line, and with one point the step below would divide
        // by zero.
        if (size < 2)
            return;
        // Example: 250 points give first = 150 and draw indexes 150 to 249; 40 points give first =
        // 0.
        int first = Math.max(0, size - VISIBLE_POINTS);

        boolean sma = visibleTechnicalIndicators.contains("SMA");
        boolean ema = visibleTechnicalIndicators.contains("EMA");
        boolean mama = visibleTechnicalIndicators.contains("MAMA");
        boolean bands = visibleTechnicalIndicators.contains("BollingerBands");

        // The value range covers the prices and every overlay shown.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = first; i < size; i++) {
            IndicatorSeries.PricePoint point = points.get(i);
            min = Math.min(min, point.tick.value);
            max = Math.max(max, point.tick.value);
            if (sma) {
                min = Math.min(min, point.price);
                max = Math.max(max, point.price);
            }
            if (ema) {
                min = Math.min(min, point.smoothed);
                max = Math.max(max, point.smoothed);
            }
            if (mama) {
                min = Math.min(min, point.filtered);
                max = Math.max(max, point.filtered);
            }
            if (bands) {
                // Only the outer bands widen the range: z for the low end and x for the high end.
                min = Math.min(min, point.bands.z);
                max = Math.max(max, point.bands.x);
            }
        }
        // A flat window would make scale divide by zero; widening by 1 each way centres the line,
        // so prices that are all 5.0 give a range of 4.0 to 6.0 and a line at mid-height.
        if (max - min <= 0) {
            max += 1;
            min -= 1;
        }

        float left = padding;
        // The top leaves one text line above the plot for the signal label.
        float top = padding + textPaint.getTextSize();
        float bottom = getHeight() - padding;
        float right = getWidth() - padding;
        if (displayExtras)
            right -= textPaint.measureText(priceFormat.format(max)) + padding;
        // Horizontal gap between neighbouring points: 100 points over 600 pixels give 600/99,
        // which puts the first point at left and the last at right.
        float step = (right - left) / (size - first - 1);
        // Pixels per value unit; with y = bottom - (value - min) * scale, min lands on bottom and
        // max on top.
        float scale = (float)((bottom - top) / (max - min));

        if (displayExtras) {
            // Four grid lines with their prices, and the last price at the right edge.
            for (int line = 0; line < 4; line++) {
                float y = top + (bottom - top) * line / 3;
                canvas.drawLine(left, y, right, y, gridPaint);
                canvas.drawText(priceFormat.format(max - (max - min) * line / 3), right + padding, y, textPaint);
            }
            double last = points.get(size - 1).tick.value;
            float y = bottom - (float)(last - min) * scale;
            // This line uses textPaint, so it takes the text colour instead of a line colour.
            canvas.drawLine(left, y, right, y, textPaint);
        }

        // Drawing order sets the stacking: bands first, then SMA, EMA and MAMA, and the price line
        // last, on top.
        if (bands) {
            drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 1, bandsPaint);
            drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 2, bandsPaint);
            drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 3, bandsPaint);
        }
        if (sma)
            drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 4, smaPaint);
        if (ema)
            drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 5, emaPaint);
        if (mama)
            drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 6, mamaPaint);
        drawSeries(canvas, points, first, size, left, step, bottom, min, scale, 0, pricePaint);

        // Trade entries: a dot on the entry tick and a line at the entry price to the right edge.
        for (int i = first; i < size; i++) {
            IndicatorSeries.PricePoint point = points.get(i);
            if (point.trade == null)
                continue;
            // Any type other than "PUT", null included, draws in the call colour.
            Paint paint = "PUT".equals(point.trade.type) ? putPaint : callPaint;
            float x = left + (i - first) * step;
            float y = bottom - (float)(point.tick.value - min) * scale;
            // The entry line stops at right, so with extras on it ends before the price column.
            canvas.drawLine(x, y, right, y, paint);
            canvas.drawCircle(x, y, markerRadius, paint);
        }

        // Signal marker: bounds.start is the epoch of the signal tick and bounds.end its
        // direction (above 0 up, below 0 down).
        IndicatorSeries.Bounds bounds = chartData.bounds;
        if (bounds != null) {
            for (int i = first; i < size; i++) {
                IndicatorSeries.PricePoint point = points.get(i);
                // Matched by exact timestamp; only the first match is drawn, and nothing is drawn
                // once the signal tick leaves the window.
                if (point.tick.timestamp != bounds.start)
                    continue;
                float x = left + (i - first) * step;
                float y = bottom - (float)(point.tick.value - min) * scale;
                // A direction of exactly 0 counts as down, so the tip goes below the point.
                float tip = bounds.end > 0 ? y - 2 * markerRadius : y + 2 * markerRadius;
                canvas.drawLine(x, top, x, bottom, gridPaint);
                canvas.drawLine(x, y, x, tip, signalPaint);
                // The two heads start halfway between the point and the tip, one marker radius to
                // either side, and meet at the tip as a V.
                canvas.drawLine(x - markerRadius, tip + (y - tip) / 2, x, tip, signalPaint);
                canvas.drawLine(x + markerRadius, tip + (y - tip) / 2, x, tip, signalPaint);
                break;
            }
        }

        // Label of the applied signal with its period.
        if (chartData.source != null)
            canvas.drawText(String.format("%s (%s)", chartData.source.title, chartData.periodLabel), left, padding + textPaint.getTextSize() * 0.8f, textPaint);
    }

    /**
     * series: 0 price, 1-3 upper, middle and lower band, 4 SMA, 5 EMA, 6 MAMA.
     */
    public final void drawSeries(Canvas canvas, ArrayList<IndicatorSeries.PricePoint> points, int first, int size,
                                 float left, float step, float bottom, double min, float scale, int series, Paint paint) {
        // Each point becomes a vertex at x = left + (i - first) * step; moveTo at the first point
        // keeps this path from joining whatever was drawn before.
        path.reset();
        for (int i = first; i < size; i++) {
            IndicatorSeries.PricePoint point = points.get(i);
            double value;
            switch (series) {
                case 1: value = point.bands.x; break;
                case 2: value = point.bands.y; break;
                case 3: value = point.bands.z; break;
                case 4: value = point.price; break;
                case 5: value = point.smoothed; break;
                case 6: value = point.filtered; break;
                // Any series number outside 1 to 6 draws the price, as 0 does.
                default: value = point.tick.value; break;
            }
            float x = left + (i - first) * step;
            float y = bottom - (float)(value - min) * scale;
            if (i == first)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }
}
