/*
 * Draws the x-axis labels of a radar chart, one per entry in the data set with the most entries,
 * in a ring just outside the web. Each label's angle is its index times the slice angle plus the
 * chart rotation, wrapped to below 360. Its radius is the y-axis range times the chart factor plus
 * half the label width. drawZeroLines is overridden with an empty body, so no zero line is drawn.
 */
package unnamed;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.RadarChart;

public class RadarXAxisRenderer extends AxisRenderer {

    public RadarChart radarChart;

    public RadarXAxisRenderer(ViewPortHandler viewPortHandler, AxisSettings xAxis, RadarChart chart) {
        super(viewPortHandler, xAxis, null);

        this.radarChart = chart;
    }

    /**
     * draws the x-labels on the specified position
     */
    @Override
    public void drawAxisLabels(Canvas c) {

        if (!axis.drawLabels || !axis.enabled)
            return;

        float labelRotationAngleDegrees = axis.labelRotationAngle;
        final LabelAnchor drawLabelAnchor = LabelAnchor.getInstance(0.5f, 0.25f);

        paint.setTypeface(axis.typeface);
        paint.setTextSize(axis.textSize);
        paint.setColor(axis.color);

        float sliceangle = radarChart.getSliceAngle();
        float factor = radarChart.getFactor();

        final LabelAnchor center = radarChart.getCenterOffsets();
        final LabelAnchor pOut = LabelAnchor.getInstance(0f, 0f);
        for (int i = 0; i < radarChart.data.getMaxEntryCountSet().getEntryCount(); i++) {

            String label = axis.getValueFormatter().getFormattedValue(i, axis);

            // For example, a slice angle of 72 with rotation 270 puts index 2 at (144 + 270) % 360
            // = 54 degrees.
            float angle = (sliceangle * i + radarChart.rotationAngle) % 360f;

            float labelRadius = radarChart.yAxis.axisRange * factor;
            ChartTextUtils.getPosition(center, labelRadius + axis.labelWidth / 2f, angle, pOut);
            // The y position is moved up by half the label height before drawing.
            drawLabel(c, label, pOut.x, pOut.y - axis.labelHeight / 2f, drawLabelAnchor, labelRotationAngleDegrees);

        }
        // All three anchors go back to the pool here; none may be used after this.
        LabelAnchor.pool.recycle(center);
        LabelAnchor.pool.recycle(pOut);

        LabelAnchor.pool.recycle(drawLabelAnchor);
    }

    @Override
    public void drawZeroLines(Canvas c) {
    }
}
