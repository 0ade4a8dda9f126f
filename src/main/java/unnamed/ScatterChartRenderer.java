/*
 * Draws scatter chart data on a canvas. The entries of each visible set are scaled by the
 * animation phases, mapped to pixels through the set's axis transformer, clipped to the viewport
 * and drawn by the set's shape renderer. Highlights map their matching entry to pixels, write that
 * position back into the highlight and draw limit lines there. Value labels and icons are drawn
 * over the index range that highlightHelper computes. pointBuffer and the transformer's
 * pointValues array are reused in place, so these methods are not meant to run at the same time.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class ScatterChartRenderer extends LimitLineRenderer {

    /**
     * reusable buffer
     */
    public float[] pointBuffer = new float[2];

    public ChartView chart;

    public ScatterChartRenderer(ChartView chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);

        this.chart = chart;
    }

    @Override
    public void initBuffers() {

    }

    @Override
    public void drawData(Canvas c) {
        for (ChartDataSource dataSet : chart.getData().dataSets) {
            if (dataSet.isVisible() && dataSet.getEntryCount() >= 1) {
                PointTransformer trans = chart.getTransformer(dataSet.getAxisDependency());
                float phaseY = animator.phaseY;

                HighlightRenderer renderer = dataSet.getTransformer();

                // A set without a shape renderer is logged and skipped; its points are not drawn.
                if (renderer == null) {
                    Log.i("MISSING", "There's no IShapeRenderer specified for ScatterDataSet");
                    continue;
                }

                // The number of entries drawn grows with phaseX: 10 entries at phaseX 0.45 give
                // ceil(4.5) = 5, and min keeps the result at or below the entry count.
                int max = (int) Math.min(Math.ceil((float) (dataSet.getEntryCount()) * animator.phaseX), (float) dataSet.getEntryCount());

                for (int i = 0; i < max; i++) {

                    Entry entry = dataSet.getEntryForIndex(i);

                    pointBuffer[0] = entry.getX();
                    pointBuffer[1] = entry.getValue() * phaseY;

                    trans.pointValuesToPixel(pointBuffer);

                    // The loop stops at the first point past the right edge and checks no later
                    // entries, which suits entries ordered by increasing x; points left of the
                    // edge or outside the vertical bounds are only skipped.
                    if (!handler.isInRightBound(pointBuffer[0])) {
                        break;
                    }

                    if (!handler.isInLeftBound(pointBuffer[0]) || !handler.isInVerticalBounds(pointBuffer[1])) {
                        continue;
                    }

                    // Colour is chosen per entry index, so a set can colour each point
                    // differently.
                    fillPaint.setColor(dataSet.getColor(i));
                    renderer.drawHighlight(c, dataSet, handler, pointBuffer[0], pointBuffer[1], fillPaint);
                }
            }
        }
    }

    @Override
    public void drawExtras(Canvas c) {

    }

    @Override
    public void drawHighlighted(Canvas c, ChartHighlight[] indices) {
        ChartData data = chart.getData();
        for (ChartHighlight highlight : indices) {
            ChartDataSource set = (ChartDataSource) data.getDataSetByIndex(highlight.dataSetIndex);

            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }

            // Finds the set's entry for the highlight's x and y; entries that isEntryInRange
            // rejects are skipped.
            Entry e = set.getEntryForXValue(highlight.x, highlight.y);

            if (!isEntryInRange(e, set)) {
                continue;
            }

            PointTransformer trans = chart.getTransformer(set.getAxisDependency());

            // y is scaled by phaseY as in drawData, so the highlight sits on the animated point
            // rather than its final position.
            PointD pix = trans.getPixelForValues(e.getX(), e.getValue() * animator.phaseY);

            highlight.drawX = (float) pix.x;
            highlight.drawY = (float) pix.y;

            // draw the lines
            drawLimitLines(c, (float) pix.x, (float) pix.y, set);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        // No labels or icons are drawn while isInAnimationRange rejects the chart.
        if (!isInAnimationRange(chart)) {
            return;
        }

        List<ChartDataSource> dataSets = chart.getData().dataSets;
        for (int i = 0; i < chart.getData().getDataSetCount(); i++) {
            ChartDataSource dataSet = dataSets.get(i);

            if (!shouldDrawDataSet(dataSet) || dataSet.getEntryCount() < 1) {
                continue;
            }

            // apply the text-styling defined by the DataSet
            applyValueStyle(dataSet);

            highlightHelper.computeRange(chart, dataSet);

            ValueFormatterBase formatter = dataSet.getValueFormatter();

            PointTransformer trans = chart.getTransformer(dataSet.getAxisDependency());

            float phaseX = animator.phaseX;
            float phaseY = animator.phaseY;

            int start =  highlightHelper.minIndex;
            int max = highlightHelper.maxIndex;
            // j counts floats for x,y pairs of the visible range: minIndex 2, maxIndex 6 and
            // phaseX 1 give (4 + 1) * 2 = 10 floats, or 5 entries; at phaseX 0.5, (int) 3 * 2 = 6.
            int j = (int) ((max - start) * phaseX + 1) * 2;

            float[] positions = trans.pointValues;
            // The transformer's array is replaced only when its size changes, and the new array is
            // stored back so the next call can reuse it.
            if (positions.length != j) {
                positions = trans.pointValues = new float[j];
            }

            for (int k = 0; k < j; k += 2) {
                Entry entry = dataSet.getEntryForIndex(start + k / 2);
                // Missing entries become (0, 0) pairs, which are then mapped like real points.
                if (entry != null) {
                    positions[k] = entry.getX();
                    positions[k + 1] = entry.getValue() * phaseY;
                } else {
                    positions[k] = 0;
                    positions[k + 1] = 0;
                }
            }

            // Converts every pair from value space to pixel coordinates in place.
            trans.getValueMatrix().mapPoints(positions);

            float textHeight = valuePaint.getTextSize();
            // Works on a copy so the set's own offset is not changed; the copy is recycled into
            // pool after the set.
            LabelAnchor iconsOffset = LabelAnchor.getInstance(dataSet.getIconsOffset());
            // The offset is converted from dp to pixels once per data set, not per entry.
            iconsOffset.x = ChartTextUtils.convertDpToPixel(iconsOffset.x);
            iconsOffset.y = ChartTextUtils.convertDpToPixel(iconsOffset.y);

            for (int k = 0; k < positions.length; k += 2) {

                float x = positions[k];
                float y = positions[k + 1];

                if (!handler.isInRightBound(x)) {
                    break;
                }

                if (!handler.isInLeftBound(x) || !handler.isInVerticalBounds(y)) {
                    continue;
                }

                ChartEntry entry = dataSet.getEntryForIndex(start + k / 2);

                if (dataSet.isDrawValuesEnabled()) {
                    String text = formatter.getFormattedValue(entry.getValue());
                    valuePaint.setColor(dataSet.getValueTextColor(start + k / 2));
                    // Text is placed one text height above the point so it sits above the drawn
                    // shape.
                    c.drawText(text, x, y - textHeight, valuePaint);
                }

                if (entry.icon != null && dataSet.isDrawIconsEnabled()) {
                    Drawable icon = entry.icon;

                    // The icon is drawn at its intrinsic size, positioned at the point shifted by
                    // the pixel offset.
                    ChartTextUtils.drawImage(
                            c,
                            icon,
                            (int) (x + iconsOffset.x),
                            (int) (y + iconsOffset.y),
                            icon.getIntrinsicWidth(),
                            icon.getIntrinsicHeight());
                }
            }
            // Returns the copied offset to the pool after all of this set's entries are drawn; the
            // copy must not be used after this.
            LabelAnchor.pool.recycle(iconsOffset);
        }
    }
}
