/*
 * Stacks a toolbar above a chart inside this view group, finding both children by id once
 * inflation finishes and sizing and placing them during layout, not during measurement.
 * onFinishInflate must have run before the first layout pass, because onLayout dereferences both
 * fields.
 */
package com.ralladex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.ralladex.bonustradesimulator.R;

public class MainLayout extends ViewGroup {

	public Toolbar toolbar;
	public TicksChartView chart;
	
    public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        toolbar = findViewById(R.id.toolbar);
		chart = findViewById(R.id.chart);
    }

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// The toolbar is forced to the full width and may use at most the full height; its own
		// measured height then decides where the chart starts.
		final int toolbarWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		final int toolbarHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		toolbar.measure(toolbarWidthSpec, toolbarHeightSpec);
		toolbar.layout(0, 0, toolbar.getMeasuredWidth(), toolbar.getMeasuredHeight());
		final int chartWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		// UNSPECIFIED lets the chart pick its own height, and the bottom edge is not clamped to
		// this view, so the chart can reach past the bottom of the layout.
		final int chartHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED);
		chart.measure(chartWidthSpec, chartHeightSpec);
		chart.layout(0, toolbar.getMeasuredHeight(), getWidth(), toolbar.getMeasuredHeight() + chart.getMeasuredHeight());
	}
}
