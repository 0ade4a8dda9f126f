package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ChartData2;
import unnamed.ChartHighlighter;
import unnamed.LineChartRenderer;
import unnamed.LineData;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served): lines through the
 * entries of LineData, drawn by LineChartRenderer; a tap highlights the nearest value through
 * the app's ChartHighlighter.
 */
public class LineChart extends BarLineChartBase<LineData> implements ChartData2 {

    {
        renderer = new LineChartRenderer(this, animator, viewPortHandler);
        highlighter = new ChartHighlighter<LineChart>(this);
    }

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
