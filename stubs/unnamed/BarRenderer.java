package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Chart stand-in (MPAndroidChart is not served): draws a BarChart's bars from the entries -
 * upright bars, one segment per value of a stacked entry - their value labels and the highlighted
 * bar.
 */
public class BarRenderer extends BarChartRenderer {

    public IBarChartDataProvider mChart;
    public RectF mBarRect = new RectF();
    public unnamed.BarBuffer[] buffers = new unnamed.BarBuffer[0];
    public Paint mShadowPaint = new Paint();
    public Paint mBorderPaint = new Paint();

    public BarRenderer(IBarChartDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        fillPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /** One buffer per set, four floats per bar (per segment of a stacked bar). */
    @Override
    public void initBuffers() {
        BarData data = mChart.getBarData();
        buffers = new unnamed.BarBuffer[data.getDataSetCount()];
        for (int i = 0; i < buffers.length; i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            buffers[i] = new unnamed.BarBuffer(set.getEntryCount() * 4 * (set.isStacked() ? set.getStackSize() : 1),
                    data.getDataSetCount(), set.isStacked());
        }
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (buffers.length != data.getDataSetCount()) {
            initBuffers();
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (set.isVisible()) {
                drawDataSet(c, set, i);
            }
        }
    }

    public void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        PointTransformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        unnamed.BarBuffer buffer = buffers[index];
        buffer.phaseX = animator.phaseX;
        buffer.phaseY = animator.phaseY;
        buffer.inverted = mChart.isInverted(dataSet.getAxisDependency());
        buffer.barWidth = mChart.getBarData().barWidth;
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);
        boolean drawBorder = dataSet.getBarBorderWidth() > 0f;
        mBorderPaint.setColor(dataSet.getBarBorderColor());
        mBorderPaint.setStrokeWidth(ChartTextUtils.convertDpToPixel(dataSet.getBarBorderWidth()));
        for (int j = 0; j + 3 < buffer.buffer.length; j += 4) {
            float[] b = buffer.buffer;
            if (!handler.isInLeftBound(b[j + 2])) {
                continue;
            }
            if (!handler.isInRightBound(b[j])) {
                break;
            }
            if (mChart.isDrawBarShadowEnabled()) {
                // The shadow always uses the grey set in the constructor, whereas MPAndroidChart's
                // renderer takes each set's bar shadow colour.
                c.drawRect(b[j], handler.contentRect.top, b[j + 2], handler.contentRect.bottom, mShadowPaint);
            }
            fillPaint.setColor(dataSet.getColor(j / 4));
            c.drawRect(b[j], b[j + 1], b[j + 2], b[j + 3], fillPaint);
            if (drawBorder) {
                c.drawRect(b[j], b[j + 1], b[j + 2], b[j + 3], mBorderPaint);
            }
        }
    }

    /** Labels each bar (each segment of a stacked one) above its end, or inside it. */
    @Override
    public void drawValues(Canvas c) {
        if (!isInAnimationRange(mChart)) {
            return;
        }
        BarData data = mChart.getBarData();
        float gap = ChartTextUtils.convertDpToPixel(4.5f);
        for (int i = 0; i < data.getDataSetCount() && i < buffers.length; i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!shouldDrawDataSet(set) || !set.isDrawValuesEnabled()) {
                continue;
            }
            applyValueStyle(set);
            float textHeight = ChartTextUtils.calcTextHeight(valuePaint, "8");
            ValueFormatterBase formatter = set.getValueFormatter();
            float[] b = buffers[i].buffer;
            int j = 0;
            for (int index = 0; index < set.getEntryCount() && j + 3 < b.length; index++) {
                BarEntry entry = set.getEntryForIndex(index);
                int segments = set.isStacked() && entry.yVals != null ? entry.yVals.length : 1;
                for (int k = 0; k < segments && j + 3 < b.length; k++, j += 4) {
                    float x = (b[j] + b[j + 2]) / 2f;
                    if (!handler.isInHorizontalBounds(x)) {
                        continue;
                    }
                    String text = segments > 1 ? formatter.getBarStackedLabel(entry.yVals[k], entry) : formatter.getBarLabel(entry);
                    // Negative values are placed the same way as positive ones in this stub,
                    // whereas MPAndroidChart moves the label to the other end of a bar that lies
                    // below zero.
                    float y = mChart.isDrawValueAboveBar() ? b[j + 1] - gap : b[j + 1] + gap + textHeight;
                    drawValue(c, text, x, y, set.getValueTextColor(index));
                }
            }
        }
    }

    public void drawValue(Canvas c, String valueText, float x, float y, int color) {
        valuePaint.setColor(color);
        c.drawText(valueText, x, y, valuePaint);
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /** Shades the highlighted bar from 0 to its value. */
    @Override
    public void drawHighlighted(Canvas c, ChartHighlight[] indices) {
        BarData data = mChart.getBarData();
        for (ChartHighlight highlight : indices) {
            IBarDataSet set = data.getDataSetByIndex(highlight.dataSetIndex);
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXValue(highlight.x, highlight.y);
            if (!isEntryInRange(e, set)) {
                continue;
            }
            PointTransformer trans = mChart.getTransformer(set.getAxisDependency());
            // A stacked entry is shaded whole, from 0 to the entry's value. MPAndroidChart, with
            // full-bar highlight off, shades only the touched segment.
            prepareBarHighlight(e.getX(), e.value, 0f, data.barWidth / 2f, trans);
            setHighlightPoints(highlight, mBarRect);
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setColor(set.getHighlightColor());
            // Alpha is fixed at 120 in this stub, whereas MPAndroidChart uses the set's highlight
            // alpha, which defaults to 120.
            borderPaint.setAlpha(120);
            c.drawRect(mBarRect, borderPaint);
            borderPaint.setAlpha(255);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /** The pixels of the bar at x from y1 to y2 (values; the y end grows with phaseY). */
    public void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, PointTransformer trans) {
        mBarRect.set(x - barWidthHalf, y1 * animator.phaseY, x + barWidthHalf, y2 * animator.phaseY);
        trans.valueToPixelMatrix.mapRect(mBarRect);
        trans.viewPortHandler.touchMatrix.mapRect(mBarRect);
        trans.offsetMatrix.mapRect(mBarRect);
    }

    public void setHighlightPoints(ChartHighlight high, RectF bar) {
        high.drawX = bar.centerX();
        high.drawY = bar.top;
    }
}
