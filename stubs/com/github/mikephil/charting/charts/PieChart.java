/*
 * A pie chart that splits its first data set into slices by each entry's share of the absolute
 * total, starting at rotationAngle; onDraw draws the slices, then the hole, then the labels, in
 * that order.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;

import unnamed.ChartData;
import unnamed.ChartHighlight;
import unnamed.ChartRenderer2;
import unnamed.ChartUtils;
import unnamed.DataSetItem;
import unnamed.LabelAnchor;

/**
 * Stand-in for MPAndroidChart's PieChart (the library is not served): one slice per entry of its
 * first data set, sized by the entry's share of the total, with a hole and a centre text.
 */
public class PieChart extends PieRadarChartBase<ChartData<DataSetItem<Entry>>> {

    /** Draw the hole. */
    public boolean drawHole = true;
    /** Label each slice with its value. */
    public boolean drawEntryLabels = true;
    /** Text in the hole. */
    public String centerText = "";
    /** Hole radius, percent of the chart's. */
    public float holeRadiusPercent = 50f;
    /** Radius of the pale ring around the hole, percent of the chart's. */
    public float transparentCircleRadiusPercent = 55f;

    {
        renderer = new PieRenderer();
    }

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataSetItem<Entry> slices() {
        return data == null ? null : data.getDataSetByIndex(0);
    }

    public float total() {
        float total = 0f;
        for (int i = 0; i < slices().getEntryCount(); i++) {
            total += Math.abs(slices().getEntryForIndex(i).getValue());
        }
        return total;
    }

    @Override
    public int getIndexForAngle(float angle) {
        if (slices() == null || total() == 0f) {
            return -1;
        }
        float a = ChartUtils.normalizeAngle(angle - rotationAngle);
        float end = 0f;
        for (int i = 0; i < slices().getEntryCount(); i++) {
            end += 360f * Math.abs(slices().getEntryForIndex(i).getValue()) / total();
            if (a < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public float getRadius() {
        return Math.min(viewPortHandler.contentRect.width(), viewPortHandler.contentRect.height()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || slices() == null) {
            return;
        }
        renderer.drawData(canvas);
        renderer.drawExtras(canvas);
        renderer.drawValues(canvas);
        drawDescription(canvas);
    }

    /** Draws the slices, the hole with its ring and text, and the slice labels. */
    public class PieRenderer extends ChartRenderer2 {

        public PieRenderer() {
            super(PieChart.this.animator, viewPortHandler);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public RectF circle() {
            LabelAnchor c = getCenterOffsets();
            RectF box = new RectF(c.x - getRadius(), c.y - getRadius(), c.x + getRadius(), c.y + getRadius());
            LabelAnchor.pool.recycle(c);
            return box;
        }

        @Override
        public void drawData(Canvas c) {
            RectF box = circle();
            float start = rotationAngle;
            for (int i = 0; i < slices().getEntryCount(); i++) {
                float sweep = 360f * Math.abs(slices().getEntryForIndex(i).getValue()) / total() * animator.phaseY;
                fillPaint.setColor(slices().getColor(i));
                c.drawArc(box, start, sweep, true, fillPaint);
                start += sweep;
            }
        }

        @Override
        public void drawExtras(Canvas c) {
            if (!drawHole) {
                return;
            }
            LabelAnchor center = getCenterOffsets();
            fillPaint.setColor(Color.WHITE);
            fillPaint.setAlpha(105);
            c.drawCircle(center.x, center.y, getRadius() * Math.max(holeRadiusPercent, transparentCircleRadiusPercent) / 100f, fillPaint);
            fillPaint.setAlpha(255);
            c.drawCircle(center.x, center.y, getRadius() * holeRadiusPercent / 100f, fillPaint);
            if (centerText != null && centerText.length() > 0) {
                c.drawText(centerText, center.x, center.y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
            LabelAnchor.pool.recycle(center);
        }

        /**
         * In this stub, drawEntryLabels decides whether the formatted values are drawn; in
         * MPAndroidChart it toggles the entries' label text, and each data set's drawValues
         * setting decides whether values are drawn.
         */
        @Override
        public void drawValues(Canvas c) {
            if (!drawEntryLabels) {
                return;
            }
            LabelAnchor center = getCenterOffsets();
            LabelAnchor at = LabelAnchor.getInstance(0f, 0f);
            float start = rotationAngle;
            float radius = drawHole ? getRadius() * (1f + holeRadiusPercent / 100f) / 2f : getRadius() * 0.7f;
            for (int i = 0; i < slices().getEntryCount(); i++) {
                Entry e = slices().getEntryForIndex(i);
                float sweep = 360f * Math.abs(e.getValue()) / total();
                ChartUtils.getPosition(center, radius, start + sweep / 2f, at);
                valuePaint.setColor(slices().getValueTextColor(i));
                c.drawText(slices().getValueFormatter().getFormattedValue(e.getValue()), at.x, at.y, valuePaint);
                start += sweep;
            }
            LabelAnchor.pool.recycle(center);
            LabelAnchor.pool.recycle(at);
        }

        /**
         * Highlighted slices are not drawn here, unlike MPAndroidChart, whose pie renderer draws
         * each highlighted slice pushed outward by its selection shift.
         */
        @Override
        public void drawHighlighted(Canvas c, ChartHighlight[] indices) {
        }

        @Override
        public void initBuffers() {
        }
    }
}
