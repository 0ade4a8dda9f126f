/*
 * Lays out and draws a chart's horizontal axis: it turns axis values into pixel x positions
 * through the transformer, then draws labels, the axis line, vertical grid lines and a vertical
 * line at value zero inside the viewport's content rectangle. computeAxis or computeClippedAxis
 * should run before drawing, because they refresh the label sizes in the axis settings that the
 * inside label positions read. The draw methods share the inherited paints and reuse the path,
 * point and rectangle fields across calls instead of allocating new ones each time.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

public class AxisRenderer extends RendererBase {
    public AxisSettings axis;

    /**
     * Scratch objects reused by the drawing methods; gridPoints is reallocated only when the axis
     * entry count changes.
     */
    public Path gridPath = new Path();
    public float[] gridPoints = new float[2];
    public RectF clipRect = new RectF();

    public float[] zeroLinePoints = new float[2];
    public RectF zeroClipRect = new RectF();
    public float[] zeroLineCoords = new float[4];
    public Path zeroPath = new Path();

    public AxisRenderer(ViewPortHandler pViewPortHandler, AxisSettings axis, PointTransformer trans) {
        super(pViewPortHandler, trans, axis);
        this.axis = axis;
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ChartTextUtils.convertDpToPixel(10));
    }

    @Override
    public void computeClippedAxis(float min, float max, boolean inverted) {
        // Only when the content is wider than 10 px and the chart is zoomed in horizontally, the
        // passed range is replaced by the values under the content's left and right edges, so
        // labels are computed for the visible part only; otherwise min and max pass through
        // unchanged.
        if (viewPortHandler.getContentWidth() > 10 && !viewPortHandler.isZoomedOutX()) {
            PointD p1 = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top);
            PointD p2 = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.right, viewPortHandler.contentRect.top);
            // With an inverted axis the right edge holds the smaller value, so the two edge values
            // swap roles.
            if (inverted) {
                min = (float) p2.x;
                max = (float) p1.x;
            } else {
                min = (float) p1.x;
                max = (float) p2.x;
            }
            // The points come from a pool and go back to it once their x values are copied.
            PointD.pool.recycle(p1);
            PointD.pool.recycle(p2);
        }
        // Label metrics are refreshed after the base computation so they match the current longest
        // label.
        super.computeAxis(min, max);
        updateLabelMetrics();
    }

    @Override
    public void computeAxis(float min, float max) {
        super.computeAxis(min, max);
        updateLabelMetrics();
    }

    /**
     * Measures the longest label with the axis typeface and size and stores the rounded width,
     * height and rotated bounding size back into the axis; drawAxisLabels reads labelRotatedHeight
     * for the inside positions.
     */
    public void updateLabelMetrics() {
        final String longest = axis.getLongestLabel();
        paint.setTypeface(axis.typeface);
        paint.setTextSize(axis.textSize);
        final SizeF labelSize = ChartTextUtils.getTextSize(paint, longest);
        float labelWidth = labelSize.x;
        // Height is measured on a fixed "Q" string, so it does not depend on which characters the
        // longest label has.
        final float labelHeight = ChartTextUtils.calcTextHeight(paint, "Q");
        SizeF labelRotatedSize = ChartTextUtils.getRotatedSize(labelWidth, labelHeight,
                axis.labelRotationAngle);
        axis.labelWidth = Math.round(labelWidth);
        axis.labelHeight = Math.round(labelHeight);
        axis.labelRotatedWidth = Math.round(labelRotatedSize.x);
        axis.labelRotatedHeight = Math.round(labelRotatedSize.y);
        // Both sizes are pooled and are returned once their values have been copied as ints.
        SizeF.pool.recycle(labelRotatedSize);
        SizeF.pool.recycle(labelSize);
    }

    /**
     * Draws one vertical line at x spanning the content rectangle from bottom to top; the path is
     * reset after drawing so the shared path does not pile up lines from earlier calls.
     */
    public void drawGridLine(Canvas c, float x, float y, Path gridLinePath) {
        gridLinePath.moveTo(x, viewPortHandler.contentRect.bottom);
        gridLinePath.lineTo(x, viewPortHandler.contentRect.top);
        c.drawPath(gridLinePath, gridPaint);
        gridLinePath.reset();
    }

    /**
     * Draws text so that the anchor point of its box lands on (x, y), with the anchor fractions
     * picking a point across the width and line height. Alignment is forced to LEFT while drawing,
     * since the offsets are measured from the left bound, and the previous alignment is restored
     * at the end. For a 40 px wide unrotated label with anchor (0.5, 0) the x offset drops by 20,
     * centring the text on x, and the y offset of minus the ascent puts the top of the text at y.
     */
    public void drawLabel(Canvas c, String formattedLabel, float x, float y,
            LabelAnchor anchor, float angleDegrees) {
        final float drawOffsetX = 0;
        final float drawOffsetY = 0;
        final Paint paint = this.paint;
        final float labelLineHeight = paint.getFontMetrics(ChartTextUtils.fontMetrics);
        paint.getTextBounds(formattedLabel, 0, formattedLabel.length(), ChartTextUtils.textBounds);
        float labelOffsetX = -ChartTextUtils.textBounds.left + drawOffsetX;
        float labelOffsetY = -ChartTextUtils.fontMetrics.ascent + drawOffsetY;
        //noinspection ResourceType
        final Paint.Align savedTextAlign = paint.getTextAlign();
        //noinspection ResourceType
        paint.setTextAlign(Paint.Align.LEFT);
        // When rotated, the offsets centre the text on the origin, and the canvas is translated to
        // (x, y) and rotated, so the label turns about its own middle.
        if (angleDegrees != 0) {
            labelOffsetX = labelOffsetX - ChartTextUtils.textBounds.width() * 0.5f;
            labelOffsetY = labelOffsetY - labelLineHeight * 0.5f;
            // For a non-centre anchor the rotation point moves by the rotated box size times the
            // anchor's distance from 0.5; a 30 px tall rotated box with anchor y 1 moves y up by
            // 15, so the bottom of the box sits at y.
            if (anchor.x != 0.5f || anchor.y != 0.5f) {
                final SizeF rotatedSize =
                        ChartTextUtils.getRotatedSize(ChartTextUtils.textBounds.width(), labelLineHeight, angleDegrees);
                x -= rotatedSize.x * (anchor.x - 0.5f);
                y -= rotatedSize.y * (anchor.y - 0.5f);
                SizeF.pool.recycle(rotatedSize);
            }
            // save and restore keep the translation and rotation from reaching later drawing.
            c.save();
            c.translate(x, y);
            c.rotate(angleDegrees);
            c.drawText(formattedLabel, labelOffsetX, labelOffsetY, paint);
            c.restore();
        } else {
            // Anchor y 1 shifts the text up by one full line height so that it ends above y;
            // anchor y 0 leaves it hanging below y.
            if (anchor.x != 0.f || anchor.y != 0.f) {
                labelOffsetX -= ChartTextUtils.textBounds.width() * anchor.x;
                labelOffsetY -= labelLineHeight * anchor.y;
            }
            c.drawText(formattedLabel, x + labelOffsetX, y + labelOffsetY, paint);
        }
        //noinspection ResourceType
        paint.setTextAlign(savedTextAlign);
    }

    /**
     * Draws one label per axis entry at its pixel x and the fixed pixel y, skipping entries
     * outside the viewport's horizontal bounds.
     */
    public void drawLabels(Canvas c, float fixedPosition,
            LabelAnchor anchor) {
        final float labelRotationAngleDegrees = axis.labelRotationAngle;
        final boolean centeringEnabled = axis.isReversed();
        // Only the even slots get values; the odd slots stay 0 and their transformed results are
        // not read.
        final int labelCount = axis.entryCount * 2;
        final float[] positions = new float[labelCount];
        for (int i = 0; i < labelCount; i += 2) {
            // When isReversed is true the x positions come from entriesReversed, while the label
            // text below still comes from entries at the same index.
            if (centeringEnabled) {
                positions[i] = axis.entriesReversed[i / 2];
            } else {
                positions[i] = axis.entries[i / 2];
            }
        }
        transformer.pointValuesToPixel(positions);
        for (int pos = 0; pos < positions.length; pos += 2) {
            float x = positions[pos];
            if (viewPortHandler.isInHorizontalBounds(x)) {
                final String label = axis.getValueFormatter().getFormattedValue(axis.entries[pos / 2], axis);
                // Keeps the end labels from being cut off. The last one moves left by half its
                // width when it is wider than twice the right offset and runs past the chart
                // width: width 60, right offset 20, x 300 and chart width 330 move x to 270. The
                // first one moves right by half its width.
                if (axis.avoidFirstLastClipping) {
                    int n = pos / 2;
                    if (n == axis.entryCount - 1 && axis.entryCount > 1) {
                        final float width = ChartTextUtils.calcTextWidth(paint, label);
                        if (width > viewPortHandler.getRightOffset() * 2 && x + width > viewPortHandler.chartWidth) {
                            x -= width / 2;
                        }
                    } else if (pos == 0) {
                        x += ChartTextUtils.calcTextWidth(paint, label) / 2;
                    }
                }
                drawLabel(c, label, x, fixedPosition, anchor, labelRotationAngleDegrees);
            }
        }
    }

    /**
     * Returns the shared clipRect: the content rectangle widened on the left and right by the grid
     * line width (a negative inset widens), so grid lines lying on the edges are not cut in half.
     */
    public RectF getClipBounds() {
        clipRect.set(viewPortHandler.contentRect);
        clipRect.inset(-axis.gridLineWidth, 0.f);
        return clipRect;
    }

    /**
     * Sets the label paint from the axis and picks, for each label position, the pixel y and the
     * anchor. Outside positions push labels away from the content by yOffset; inside positions
     * pull them in by yOffset plus the rotated label height. Anchor y 1 puts the text above the
     * given y and anchor y 0 puts it below.
     */
    public void drawAxisLabels(Canvas c) {
        if (!axis.enabled || !axis.drawLabels) {
            return;
        }
        final float yoffset = axis.yOffset;
        paint.setTypeface(axis.typeface);
        paint.setTextSize(axis.textSize);
        paint.setColor(axis.color);
        LabelAnchor anchor = LabelAnchor.getInstance(0, 0);
        final AxisSettings.LabelPosition position = axis.labelPosition;
        if (position == AxisSettings.LabelPosition.TOP) {
            anchor.x = 0.5f;
            anchor.y = 1.0f;
            drawLabels(c, viewPortHandler.contentRect.top - yoffset, anchor);
        } else if (position == AxisSettings.LabelPosition.TOP_INSIDE) {
            anchor.x = 0.5f;
            anchor.y = 1.0f;
            drawLabels(c, viewPortHandler.contentRect.top + yoffset + axis.labelRotatedHeight,
                    anchor);
        } else if (position == AxisSettings.LabelPosition.BOTTOM) {
            anchor.x = 0.5f;
            anchor.y = 0.0f;
            drawLabels(c, viewPortHandler.contentRect.bottom + yoffset, anchor);
        } else if (position == AxisSettings.LabelPosition.BOTTOM_INSIDE) {
            anchor.x = 0.5f;
            anchor.y = 0.0f;
            drawLabels(c, viewPortHandler.contentRect.bottom - yoffset - axis.labelRotatedHeight,
                    anchor);
        } else { // BOTH SIDED
            anchor.x = 0.5f;
            anchor.y = 1.0f;
            drawLabels(c, viewPortHandler.contentRect.top - yoffset, anchor);
            anchor.x = 0.5f;
            anchor.y = 0.0f;
            drawLabels(c, viewPortHandler.contentRect.bottom + yoffset, anchor);
        }
        LabelAnchor.pool.recycle(anchor);
    }

    /**
     * Draws horizontal axis lines at the content top, at the bottom or at both, depending on the
     * label position; the paint takes the axis colour, width and dash effect.
     */
    public void drawAxisLines(Canvas c) {
        if (!axis.drawAxisLine || !axis.enabled) {
            return;
        }
        axisPaint.setColor(axis.axisLineColor);
        axisPaint.setStrokeWidth(axis.axisLineWidth);
        axisPaint.setPathEffect(axis.dashPathEffect);
        final AxisSettings.LabelPosition position = axis.labelPosition;
        if (position == AxisSettings.LabelPosition.TOP
                || position == AxisSettings.LabelPosition.TOP_INSIDE
                || position == AxisSettings.LabelPosition.BOTH_SIDED
                ) {
            c.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top,
                    viewPortHandler.contentRect.right, viewPortHandler.contentRect.top, axisPaint);
        }
        if (position == AxisSettings.LabelPosition.BOTTOM
                || position == AxisSettings.LabelPosition.BOTTOM_INSIDE
                || position == AxisSettings.LabelPosition.BOTH_SIDED
                ) {
            c.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom,
                    viewPortHandler.contentRect.right, viewPortHandler.contentRect.bottom,
                    axisPaint);
        }
    }

    /**
     * Draws one vertical grid line per axis entry, clipped to getClipBounds; save and
     * restoreToCount undo the clip afterwards.
     */
    public void drawGridLines(Canvas c) {
        if (!axis.drawGridLines || !axis.enabled) {
            return;
        }
        int clipRestoreCount = c.save();
        c.clipRect(getClipBounds());
        // The buffer holds an x, y pair per entry and is reallocated only when the entry count
        // changes.
        if (gridPoints.length != axis.entryCount * 2) {
            gridPoints = new float[axis.entryCount * 2];
        }
        float[] position = gridPoints;
        for (int i = 0; i < position.length; i += 2) {
            position[i] = axis.entries[i / 2];
            // Both slots of a pair receive the entry value; drawGridLine uses only the transformed
            // x.
            position[i + 1] = axis.entries[i / 2];
        }
        transformer.pointValuesToPixel(position);
        gridPaint.setColor(axis.gridColor);
        gridPaint.setStrokeWidth(axis.gridLineWidth);
        gridPaint.setPathEffect(axis.gridDashPathEffect);
        Path gridLinePath = gridPath;
        // Cleared before the loop so that no leftover segments are drawn along with the first
        // line.
        gridLinePath.reset();
        for (int i = 0; i < position.length; i += 2) {
            drawGridLine(c, position[i], position[i + 1], gridLinePath);
        }
        c.restoreToCount(clipRestoreCount);
    }

    /**
     * For each enabled item in axis.limitLines, draws a vertical path at the pixel x of value 0,
     * from the content top to the bottom, clipped to the content rectangle. Nothing is drawn when
     * the list is null or empty.
     */
    public void drawZeroLines(Canvas c) {
        List<DefaultBarFormatter> limitLines = axis.limitLines;
        if (limitLines == null || limitLines.size() <= 0) {
            return;
        }
        final float[] pts = this.zeroLinePoints;
        pts[0] = 0;
        pts[1] = 0;
        for (int i = 0; i < limitLines.size(); i++) {
            DefaultBarFormatter l = limitLines.get(i);
            if (!l.enabled) {
                continue;
            }
            int clipRestoreCount = c.save();
            zeroClipRect.set(viewPortHandler.contentRect);
            zeroClipRect.inset(-0, 0.f);
            c.clipRect(zeroClipRect);
            // pts is reset to (0, 0) on every pass because pointValuesToPixel overwrites it in
            // place with pixel coordinates.
            pts[0] = 0;
            pts[1] = 0;
            transformer.pointValuesToPixel(pts);
            zeroLineCoords[0] = pts[0];
            zeroLineCoords[1] = viewPortHandler.contentRect.top;
            zeroLineCoords[2] = pts[0];
            zeroLineCoords[3] = viewPortHandler.contentRect.bottom;
            zeroPath.reset();
            zeroPath.moveTo(zeroLineCoords[0], zeroLineCoords[1]);
            zeroPath.lineTo(zeroLineCoords[2], zeroLineCoords[3]);
            // The stroke paint is set to colour 0, width 0 and no path effect before each draw.
            zeroLinePaint.setStyle(Paint.Style.STROKE);
            zeroLinePaint.setColor(0);
            zeroLinePaint.setStrokeWidth(0);
            zeroLinePaint.setPathEffect(null);
            c.drawPath(zeroPath, zeroLinePaint);
            c.restoreToCount(clipRestoreCount);
        }
    }

}
