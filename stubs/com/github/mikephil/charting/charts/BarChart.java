package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BarRenderer;
import unnamed.HighlightHelper;
import unnamed.IBarChartDataProvider;
import unnamed.BarData;

/**
 * Stand-in for MPAndroidChart's BarChart (the library is not served): upright bars (stacked
 * ones in segments) from the entries of its data, drawn by BarRenderer.
 */
public class BarChart extends BarLineChartBase<BarData> implements IBarChartDataProvider {

    /** Highlight the whole bar (all its segments). */
    public boolean highlightFullBarEnabled = false;
    /** Values above the bars' ends rather than inside them. */
    public boolean drawValueAboveBar = true;
    /** Grey shadow behind each bar. */
    public boolean drawBarShadow = false;
    /** The x range is widened by half a bar on each side, so the outer bars show whole. */
    public boolean fitBars = false;

    {
        // MPAndroidChart's BarChart also sets x-axis space min and max to 0.5; this stub does not.
        renderer = new BarRenderer(this, animator, viewPortHandler);
        highlighter = new HighlightHelper(this);
    }

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void calcMinMax() {
        super.calcMinMax();
        float half = fitBars ? data.barWidth / 2f : 0f;
        xAxis.calculate(data.xMin - half, data.xMax + half);
    }

    @Override
    public BarData getBarData() {
        return data;
    }

    @Override
    public boolean isDrawValueAboveBar() {
        return drawValueAboveBar;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }
}
