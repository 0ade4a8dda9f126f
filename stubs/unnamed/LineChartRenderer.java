package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

/**
 * Chart stand-in (MPAndroidChart is not served): draws a LineChart's data sets - the line
 * through the visible entries (straight or cubic), its fill, its circles, its value labels and
 * the highlight lines of highlighted values.
 */
public class LineChartRenderer extends FillRenderer {

    public LineChart chart;
    public Path dataPath = new Path();
    public Path fillArea = new Path();

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
    }

    @Override
    public void initBuffers() {
    }

    /** Pixels of the set's entries in the visible x range, as x,y pairs. */
    public float[] visiblePoints(LineDataSetInterface set) {
        highlightHelper.computeRange(chart, set);
        int count = set.getEntryCount() == 0 ? 0 : highlightHelper.rangeCount + 1;
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(highlightHelper.minIndex + i);
            points[2 * i] = e.getX();
            points[2 * i + 1] = e.getValue() * animator.phaseY;
        }
        chart.getTransformer(set.getAxisDependency()).pointValuesToPixel(points);
        return points;
    }

    @Override
    public void drawData(Canvas c) {
        for (LineDataSetInterface set : chart.data.dataSets) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    public void drawDataSet(Canvas c, LineDataSetInterface set) {
        float[] points = visiblePoints(set);
        if (points.length < 4) {
            return;
        }
        LineSeries series = set instanceof LineSeries ? (LineSeries) set : null;
        boolean cubic = series != null && series.mode == LineSeries.Mode.CUBIC_BEZIER;
        dataPath.reset();
        dataPath.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            if (cubic) {
                // each end's control point follows the line through its two neighbours
                int before = Math.max(i - 4, 0);
                int after = Math.min(i + 2, points.length - 2);
                float intensity = series.cubicIntensity;
                dataPath.cubicTo(
                        points[i - 2] + (points[i] - points[before]) * intensity,
                        points[i - 1] + (points[i + 1] - points[before + 1]) * intensity,
                        points[i] - (points[after] - points[i - 2]) * intensity,
                        points[i + 1] - (points[after + 1] - points[i - 1]) * intensity,
                        points[i], points[i + 1]);
            } else {
                dataPath.lineTo(points[i], points[i + 1]);
            }
        }
        if (set.isShapeFilled()) {
            drawFill(c, set, points);
        }
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(set.getLineWidth());
        fillPaint.setColor(set.getColor());
        fillPaint.setPathEffect(set.getDashPathEffect());
        c.drawPath(dataPath, fillPaint);
        fillPaint.setPathEffect(null);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /** Fills between the line and the fill formatter's y (by default 0, kept inside the y axis range). */
    public void drawFill(Canvas c, LineDataSetInterface set, float[] points) {
        XAxisBase axis = chart.getAxis(set.getAxisDependency());
        float fillValue = set.getFormatter() != null ? set.getFormatter().getFillLinePosition(set, chart)
                : Math.max(axis.axisMinimum, Math.min(0f, axis.axisMaximum));
        PointD base = chart.getTransformer(set.getAxisDependency()).getPixelForValues(0f, fillValue);
        float fillY = (float) base.y;
        PointD.pool.recycle(base);
        fillArea.set(dataPath);
        fillArea.lineTo(points[points.length - 2], fillY);
        fillArea.lineTo(points[0], fillY);
        fillArea.close();
        if (set.getIcon() != null) {
            fillDrawable(c, fillArea, set.getIcon());
        } else {
            int color = set instanceof LineSeries ? ((LineSeries) set).fillColor : set.getColor();
            fillPath(c, fillArea, color, (int) set.getFillAlpha());
        }
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isInAnimationRange(chart)) {
            return;
        }
        for (LineDataSetInterface set : chart.data.dataSets) {
            if (!shouldDrawDataSet(set) || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            applyValueStyle(set);
            float[] points = visiblePoints(set);
            float lift = set.isDrawCircles() ? set.getCircleRadius() * 1.75f : ChartTextUtils.convertDpToPixel(5f);
            for (int i = 0; i < points.length; i += 2) {
                float x = points[i];
                float y = points[i + 1];
                if (!handler.isInRightBound(x)) {
                    break;
                }
                if (!handler.isInLeftBound(x) || !handler.isInVerticalBounds(y)) {
                    continue;
                }
                int index = highlightHelper.minIndex + i / 2;
                valuePaint.setColor(set.getValueTextColor(index));
                c.drawText(set.getValueFormatter().getFormattedValue(set.getEntryForIndex(index).getValue()), x, y - lift, valuePaint);
            }
        }
    }

    /** The circles on the points. */
    @Override
    public void drawExtras(Canvas c) {
        fillPaint.setStyle(Paint.Style.FILL);
        for (LineDataSetInterface set : chart.data.dataSets) {
            if (!set.isVisible() || !set.isDrawCircles() || set.getEntryCount() == 0) {
                continue;
            }
            float[] points = visiblePoints(set);
            // Every point's circle is a solid disc in the set's first circle colour;
            // MPAndroidChart's LineChartRenderer takes a colour for each circle from the set's
            // circle colour list and can draw a hole inside each circle, which this stub never
            // does.
            fillPaint.setColor(set.getCircleColor());
            for (int i = 0; i < points.length; i += 2) {
                if (handler.isInHorizontalBounds(points[i]) && handler.isInVerticalBounds(points[i + 1])) {
                    c.drawCircle(points[i], points[i + 1], set.getCircleRadius(), fillPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, ChartHighlight[] indices) {
        for (ChartHighlight highlight : indices) {
            LineDataSetInterface set = chart.data.getDataSetByIndex(highlight.dataSetIndex);
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(highlight.x, highlight.y);
            if (!isEntryInRange(e, set)) {
                continue;
            }
            PointD pixel = chart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getValue() * animator.phaseY);
            highlight.drawX = (float) pixel.x;
            highlight.drawY = (float) pixel.y;
            PointD.pool.recycle(pixel);
            drawLimitLines(c, highlight.drawX, highlight.drawY, set);
        }
    }
}
