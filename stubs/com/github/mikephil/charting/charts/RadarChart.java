/*
 * A radar chart that draws each data set as a closed outline through its values on evenly spaced
 * spokes, then draws the spoke labels and the description.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import unnamed.ChartData;
import unnamed.ChartHighlight;
import unnamed.ChartRenderer2;
import unnamed.ChartUtils;
import unnamed.LabelAnchor;
import unnamed.RadarXAxisRenderer;
import unnamed.XAxisBase;
import unnamed.YAxis;
import unnamed.IRadarDataSet;

/**
 * Stand-in for MPAndroidChart's RadarChart (the library is not served): one spoke per entry
 * index, each data set drawn as the polygon through its values on the spokes; the app's
 * RadarXAxisRenderer labels the spokes.
 */
public class RadarChart extends PieRadarChartBase<ChartData<IRadarDataSet>> {

    /** The value axis along each spoke. */
    public YAxis yAxis = new YAxis(XAxisBase.AxisDependency.LEFT);
    public RadarXAxisRenderer xAxisRenderer = new RadarXAxisRenderer(viewPortHandler, xAxis, this);

    {
        renderer = new RadarRenderer();
    }

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Angle between two spokes. */
    public float getSliceAngle() {
        return 360f / Math.max(1, data.getMaxEntryCountSet().getEntryCount());
    }

    /** Pixels per value unit along a spoke. */
    public float getFactor() {
        return yAxis.axisRange == 0f ? 0f : getRadius() / yAxis.axisRange;
    }

    @Override
    public int getIndexForAngle(float angle) {
        if (data == null || data.getMaxEntryCountSet() == null) {
            return -1;
        }
        float a = ChartUtils.normalizeAngle(angle - rotationAngle + getSliceAngle() / 2f);
        return (int) (a / getSliceAngle()) % data.getMaxEntryCountSet().getEntryCount();
    }

    @Override
    public float getRadius() {
        return Math.min(viewPortHandler.contentRect.width(), viewPortHandler.contentRect.height()) / 2f;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (data != null) {
            yAxis.calculate(Math.min(0f, data.yMin), data.yMax);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getMaxEntryCountSet() == null) {
            return;
        }
        renderer.drawData(canvas);
        xAxisRenderer.drawAxisLabels(canvas);
        drawDescription(canvas);
    }

    /** Draws each data set's polygon. */
    public class RadarRenderer extends ChartRenderer2 {

        public RadarRenderer() {
            super(RadarChart.this.animator, viewPortHandler);
        }

        @Override
        public void drawData(Canvas c) {
            LabelAnchor center = getCenterOffsets();
            LabelAnchor at = LabelAnchor.getInstance(0f, 0f);
            Path path = new Path();
            fillPaint.setStyle(Paint.Style.STROKE);
            for (IRadarDataSet set : data.dataSets) {
                path.reset();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    float value = (set.getEntryForIndex(i).getValue() - yAxis.axisMinimum) * animator.phaseY;
                    ChartUtils.getPosition(center, value * getFactor(), getSliceAngle() * i + rotationAngle, at);
                    if (i == 0) {
                        path.moveTo(at.x, at.y);
                    } else {
                        path.lineTo(at.x, at.y);
                    }
                }
                path.close();
                fillPaint.setColor(set.getColor());
                c.drawPath(path, fillPaint);
            }
            fillPaint.setStyle(Paint.Style.FILL);
            LabelAnchor.pool.recycle(center);
            LabelAnchor.pool.recycle(at);
        }

        /**
         * Values are never labelled in this stub, unlike MPAndroidChart, which draws them for data
         * sets that have values enabled.
         */
        @Override
        public void drawValues(Canvas c) {
        }

        /**
         * This stub draws no web of spokes and rings, unlike MPAndroidChart, which draws that web
         * by default behind the data.
         */
        @Override
        public void drawExtras(Canvas c) {
        }

        @Override
        public void drawHighlighted(Canvas c, ChartHighlight[] indices) {
        }

        @Override
        public void initBuffers() {
        }
    }
}
