/*
 * Draws a vertical value axis onto an Android Canvas: its labels, its axis line, horizontal grid
 * lines, a zero line and limit lines. Every position is the content rectangle of viewPortHandler,
 * with y values mapped to pixels by transformer. getPositions fills one shared array of entry
 * values and transforms it in place, and both renderAxisLabels and renderGridLines read their y
 * pixels from it. Paths, rectangles and arrays are kept in fields and reused on every draw. Each
 * render method sets the shared paints' colour, width and text settings before it draws, so the
 * settings from an earlier call do not carry over.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class AxisRenderer2 extends RendererBase {
    /**
     * Axis configuration that every render method reads; the same object is also passed to the
     * base constructor.
     */
    public XAxisBase axis;

    public AxisRenderer2(ViewPortHandler viewPortHandler, XAxisBase axis, PointTransformer transformer) {
        super(viewPortHandler, transformer, axis);
        this.axis = axis;
        // With a null viewport handler, none of these paint settings are applied and limitPaint
        // stays unset.
        if (viewPortHandler != null) {
            this.paint.setColor(Color.BLACK);
            // This 10 dp starting size is replaced by axis.textSize each time renderAxisLabels
            // runs.
            this.paint.setTextSize(ChartTextUtils.convertDpToPixel(10));
            this.limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.limitPaint.setColor(Color.GRAY);
            this.limitPaint.setStrokeWidth(1);
            this.limitPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Draws one label per entry, all at the same x, using points as filled by getPositions. The
     * first label is skipped when drawFirstLabel is false, and the last one when drawLastLabel is
     * false. For example, with entryCount 5 and both flags false, only labels 1, 2 and 3 are
     * drawn.
     */
    public void drawLabels(Canvas c, float x, float[] points, float offset) {
        int from = !axis.drawFirstLabel ? 1 : 0;
        int to = axis.drawLastLabel ? axis.entryCount
                : (axis.entryCount - 1);
        for (int i = from; i < to; i++) {
            String label = axis.getFormattedLabel(i);
            // points[i * 2 + 1] is the transformed y pixel of entry i. The offset moves the text
            // baseline below that line.
            c.drawText(label, x, points[i * 2 + 1] + offset, paint);
        }
    }

    public void drawZeroLine(Canvas c) {
        // The save count lets restoreToCount remove this clip again once the line is drawn.
        int clipRestoreCount = c.save();
        contentRect.set(viewPortHandler.contentRect);
        // A negative inset grows the rectangle by zeroLineWidth above and below, so a thick line
        // at the top or bottom edge is not cut in half.
        contentRect.inset(0, -axis.zeroLineWidth);
        c.clipRect(contentRect);

        // draw zero line
        PointD pt = transformer.getPixelForValues(0, 0);

        // limitPaint is shared with other drawing, so its colour and width are set again on every
        // call.
        limitPaint.setColor(axis.zeroLineColor);
        limitPaint.setStrokeWidth(axis.zeroLineWidth);
        Path zeroLinePath = this.zeroLinePath;
        zeroLinePath.reset();
        zeroLinePath.moveTo(viewPortHandler.contentRect.left, (float) pt.y);
        zeroLinePath.lineTo(viewPortHandler.contentRect.right, (float) pt.y);
        c.drawPath(zeroLinePath, limitPaint);

        c.restoreToCount(clipRestoreCount);
    }

    public Path gridPath = new Path();
    public RectF gridClipRect = new RectF();
    public float[] gridPositions = new float[2];

    /**
     * Returns the same RectF object on every call: the content rectangle grown by gridLineWidth
     * above and below.
     */
    public RectF getGridClipRect() {
        gridClipRect.set(viewPortHandler.contentRect);
        gridClipRect.inset(0.f, -axis.gridLineWidth);
        return gridClipRect;
    }

    /**
     * A new array is allocated only when the entry count changes; for example, 4 entries need 8
     * floats. Only the odd slots are filled with axis.entries, and the whole array is then
     * converted to pixels in place. Callers get the shared array, so its contents are overwritten
     * by the next call.
     */
    public float[] getPositions() {
        if (gridPositions.length != axis.entryCount * 2) {
            gridPositions = new float[axis.entryCount * 2];
        }
        float[] positions = gridPositions;
        for (int i = 0; i < positions.length; i += 2) {
            positions[i + 1] = axis.entries[i / 2];
        }
        transformer.pointValuesToPixel(positions);
        return positions;
    }

    /**
     * Adds one full-width horizontal segment at the y stored in slot i + 1, where i is an even
     * index. The path is not reset here, so the caller must reset it or the segments build up.
     */
    public Path linePath(Path p, int i, float[] positions) {
        p.moveTo(viewPortHandler.contentRect.left, positions[i + 1]);
        p.lineTo(viewPortHandler.contentRect.right, positions[i + 1]);
        return p;
    }

    public void renderAxisLabels(Canvas canvas) {
        if (!axis.enabled || !axis.drawLabels)
            return;
        float[] positions = getPositions();
        paint.setTypeface(axis.typeface);
        paint.setTextSize(axis.textSize);
        paint.setColor(axis.color);
        final float labelOffset = axis.xOffset;
        // The height of "A" divided by 2.5 moves the baseline down. For example, a text height of
        // 25 px gives 10 px, and axis.yOffset is added to that.
        final float labelHeight = ChartTextUtils.calcTextHeight(paint, "A") / 2.5f;
        float yOffset = labelHeight + axis.yOffset;
        float xPos;
        // On a LEFT axis, outside labels are right-aligned and end labelOffset to the left of the
        // content. Inside labels are left-aligned and start labelOffset inside the content. A
        // right-side axis mirrors this against the right edge.
        if (axis.axisDependency == XAxisBase.AxisDependency.LEFT) {
            if (axis.labelPosition == XAxisBase.LabelPosition.OUTSIDE_CHART) {
                paint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPortHandler.contentRect.left - labelOffset;
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPortHandler.contentRect.left + labelOffset;
            }
        } else {
            if (axis.labelPosition == XAxisBase.LabelPosition.OUTSIDE_CHART) {
                paint.setTextAlign(Paint.Align.LEFT);
                xPos = viewPortHandler.contentRect.right + labelOffset;
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                xPos = viewPortHandler.contentRect.right - labelOffset;
            }
        }
        drawLabels(canvas, xPos, positions, yOffset);
    }

    public void renderAxisLine(Canvas canvas) {
        if (!axis.enabled || !axis.drawAxisLine)
            return;
        axisPaint.setColor(axis.axisLineColor);
        axisPaint.setStrokeWidth(axis.axisLineWidth);
        // The line runs the full height of the content, at the left edge for a LEFT axis and
        // otherwise at the right edge.
        if (axis.axisDependency == XAxisBase.AxisDependency.LEFT) {
            canvas.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top, viewPortHandler.contentRect.left,
                    viewPortHandler.contentRect.bottom, axisPaint);
        } else {
            canvas.drawLine(viewPortHandler.contentRect.right, viewPortHandler.contentRect.top, viewPortHandler.contentRect.right,
                    viewPortHandler.contentRect.bottom, axisPaint);
        }
    }

    public void renderGridLines(Canvas canvas) {
        // A disabled axis draws neither grid lines nor the zero line. When the axis is enabled,
        // the zero line is drawn even if grid lines are turned off.
        if (!axis.enabled)
            return;
        if (axis.drawGridLines) {
            int clipRestoreCount = canvas.save();
            canvas.clipRect(getGridClipRect());

            float[] positions = getPositions();

            gridPaint.setColor(axis.gridColor);
            gridPaint.setStrokeWidth(axis.gridLineWidth);
            gridPaint.setPathEffect(axis.gridDashPathEffect);

            Path gridLinePath = gridPath;
            gridLinePath.reset();

            for (int i = 0; i < positions.length; i += 2) {
                canvas.drawPath(linePath(gridLinePath, i, positions), gridPaint);
                // Resetting after each draw keeps exactly one line in the path for the next pass.
                gridLinePath.reset();
            }

            canvas.restoreToCount(clipRestoreCount);
        }
        if (axis.drawZeroLine) {
            drawZeroLine(canvas);
        }
    }

    public Paint limitPaint;
    public Path limitPath = new Path();
    public Path zeroLinePath = new Path();
    public RectF contentRect = new RectF();
    public float[] zeroPositions = new float[2];
    public RectF zeroClipRect = new RectF();

    /**
     * For each enabled entry in axis.limitLines, clips to the content rectangle and strokes a
     * full-width horizontal line. Its y is the pixel the transformer gives for the value 0.
     */
    public void drawLimitLines(Canvas canvas) {
        List<DefaultBarFormatter> limitLines = axis.limitLines;

        // A null or empty list returns before any canvas save takes place.
        if (limitLines == null || limitLines.size() <= 0)
            return;

        float[] position = zeroPositions;
        position[0] = 0;
        position[1] = 0;

        Path limitLinePath = limitPath;
        limitLinePath.reset();

        for (int i = 0; i < limitLines.size(); i++) {

            DefaultBarFormatter l = limitLines.get(i);

            if (!l.enabled)
                continue;

            // Each line gets its own save and restore, so the clip never carries over into the
            // next iteration.
            int clipRestoreCount = canvas.save();
            zeroClipRect.set(viewPortHandler.contentRect);
            zeroClipRect.inset(0, -0);
            canvas.clipRect(zeroClipRect);
            {
                zeroLinePaint.setStyle(Paint.Style.STROKE);
                zeroLinePaint.setColor(0);
                zeroLinePaint.setStrokeWidth(0);
                zeroLinePaint.setPathEffect(null);

                // pointValuesToPixel overwrites this array in place. Setting y back to 0 stops the
                // next iteration from transforming a value that is already in pixels.
                position[1] = 0;

                transformer.pointValuesToPixel(position);


                limitLinePath.moveTo(viewPortHandler.contentRect.left, position[1]);
                limitLinePath.lineTo(viewPortHandler.contentRect.right, position[1]);

                canvas.drawPath(limitLinePath, zeroLinePaint);

                limitLinePath.reset();
            }
            canvas.restoreToCount(clipRestoreCount);
        }
    }

}
