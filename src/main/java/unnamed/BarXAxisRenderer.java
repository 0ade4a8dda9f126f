/*
 * Renders a bar chart's category axis laid out vertically: it works out the visible value range,
 * measures labels, and draws labels, grid lines, axis lines and zero lines beside the content
 * area. Values are mapped to pixels through the shared transformer, using only the y slot of each
 * (x, y) pair, because the axis runs up the side of the chart. Pooled PointD, SizeF and
 * LabelAnchor objects are handed back to their pools once their values have been read.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;

import java.util.List;

public class BarXAxisRenderer extends AxisRenderer {
	public Path linePath = new Path();

	public BarXAxisRenderer(ViewPortHandler viewPortHandler, AxisSettings settings, PointTransformer trans, BarChart chart) {
		super(viewPortHandler, settings, trans);
	}

	/**
	 * When the content is wider than 10 px and not fully zoomed out vertically, the passed
	 * axisWidth7segment9x and f are replaced by the data values at the content's bottom-left and
	 * top-left corners, swapped when recursive is true. Otherwise the given values go to
	 * computeAxis unchanged.
	 */
	@Override
	public void computeClippedAxis(float axisWidth7segment9x, float f, boolean recursive) {
		// the axis runs vertically, so its range is read along the content's left edge
		if (viewPortHandler.getContentWidth() > 10.0F && !viewPortHandler.isZoomedOutY()) {
			PointD left = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom);
			PointD  right = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top);

			if (recursive) {
				axisWidth7segment9x = (float) right.y;
				f = (float) left.y;
			} else {
				axisWidth7segment9x = (float) left.y;
				f = (float) right.y;
			}

			// Both points came from the pool and their y values are already copied, so they are
			// returned before computeAxis runs.
			PointD.pool.recycle(left);
			PointD.pool.recycle(right);
		}
		computeAxis(axisWidth7segment9x, f);
	}

	@Override
	public void updateLabelMetrics() {
		paint.setTypeface(axis.typeface);
		paint.setTextSize(axis.textSize);
		// label width is the longest label's width plus 3.5 times the label offset
		String longest = axis.getLongestLabel();
		SizeF labelSize = ChartTextUtils.getTextSize(paint, longest);
		// The cast truncates before rounding: a 40.7 px label with xOffset 5 gives 40.7 + 17.5 =
		// 58.2, stored as 58.
		float xLabelLength = (int)(labelSize.x + axis.xOffset * 3.5F);
		float xLabelHeight = labelSize.y;
		// The rotated box is measured from the unpadded text width, and the 3.5 times offset
		// padding is added to its width afterwards.
		SizeF labelRotatedSize = ChartTextUtils.getRotatedSize(labelSize.x, xLabelHeight, axis.labelRotationAngle);
		axis.labelWidth = Math.round(xLabelLength);
		axis.labelHeight = Math.round(xLabelHeight);
		axis.labelRotatedWidth = (int)(labelRotatedSize.x + axis.xOffset * 3.5F);
		axis.labelRotatedHeight = Math.round(labelRotatedSize.y);
		SizeF.pool.recycle(labelRotatedSize);
	}

	@Override
	public void drawGridLine(Canvas c, float x1, float y, Path gridLinePath) {
		gridLinePath.moveTo(viewPortHandler.contentRect.right, y);
		gridLinePath.lineTo(viewPortHandler.contentRect.left, y);
		c.drawPath(gridLinePath, gridPaint);
		gridLinePath.reset();
	}

	@Override
	public void drawLabels(Canvas c, float fixedPoint7segment8x, LabelAnchor anchor) {
		float angle = axis.labelRotationAngle;
		boolean reversed = axis.isReversed();
		int n = axis.entryCount;
		// n entries need 2n floats; for 3 entries the values sit at indices 1, 3 and 5.
		float wtsf[] = new float[n*2];
		for (int i = 0; i < wtsf.length; i += 2) {
			if (reversed){
				wtsf[i+1] = axis.entriesReversed[i/2];
			}else{
				wtsf[i+1] = axis.entries[i/2];
			}
		}
		transformer.pointValuesToPixel(wtsf);
		for (int i = 0; i < wtsf.length; i += 2) {
			float y = wtsf[i+1];
			if (viewPortHandler.isInVerticalBounds(y)){
				final ValueFormatterBase formatter = axis.getValueFormatter();
				String label = formatter.getFormattedValue(axis.entries[i/2], axis);
				drawLabel(c, label, fixedPoint7segment8x, y, anchor, angle);
			}
		}
	}

	@Override
	public RectF getClipBounds() {
		// The same clipRect object is refilled on every call, so callers must not keep the
		// returned rect across calls.
		clipRect.set(viewPortHandler.contentRect);
		// extend vertically by the grid line width
		clipRect.inset(0.f, -axis.gridLineWidth);
		return clipRect;
	}

	@Override
	public void drawAxisLabels(Canvas c) {
		if (!axis.enabled || !axis.drawLabels) {
			return;
		}
		float labelOffset = axis.xOffset;
		paint.setTypeface(axis.typeface);
		paint.setTextSize(axis.textSize);
		paint.setColor(axis.color);
		final LabelAnchor anchor = LabelAnchor.getInstance(0,0);
		// TOP positions put labels at the content's right edge and BOTTOM positions at its left
		// edge, moved outward or inward by xOffset; the anchor's x of 0 or 1 selects which side of
		// the text lands on that x, and y 0.5 centres it vertically.
		if (axis.labelPosition == AxisSettings.LabelPosition.TOP) {
			anchor.x = 0;
			anchor.y = 0.5f;
			drawLabels(c, viewPortHandler.contentRect.right + labelOffset, anchor);
		}else if (axis.labelPosition == AxisSettings.LabelPosition.TOP_INSIDE) {
			anchor.x = 1;
			anchor.y = 0.5f;
			drawLabels(c, viewPortHandler.contentRect.right - labelOffset , anchor);
		}else if (axis.labelPosition == AxisSettings.LabelPosition.BOTTOM) {
			anchor.x = 1;
			anchor.y = 0.5f;
			drawLabels(c, viewPortHandler.contentRect.left - labelOffset, anchor);
		}else if (axis.labelPosition == AxisSettings.LabelPosition.BOTTOM_INSIDE) {
			anchor.x = 1;
			anchor.y = 0.5f;
			drawLabels(c,  viewPortHandler.contentRect.left + labelOffset, anchor);
		} else {
			anchor.x = 0;
			anchor.y = 0.5f;
			drawLabels(c, viewPortHandler.contentRect.right + labelOffset, anchor);
			anchor.x = 1;
			anchor.y = 0.5f;
			drawLabels(c, viewPortHandler.contentRect.left - labelOffset, anchor);
		}
		// Recycled only after every drawLabels pass has used it.
		LabelAnchor.pool.recycle(anchor);
	}


	@Override
	public void drawAxisLines(Canvas c) {
		if (!axis.drawAxisLine || !axis.enabled) {
			return;
		}
		axisPaint.setColor(axis.axisLineColor);
		axisPaint.setStrokeWidth(axis.axisLineWidth);
		// BOTH_SIDED passes both tests, so it draws a line on each side.
		if (axis.labelPosition == AxisSettings.LabelPosition.TOP || axis.labelPosition == AxisSettings.LabelPosition.TOP_INSIDE ||
				axis.labelPosition == AxisSettings.LabelPosition.BOTH_SIDED) {
			c.drawLine(viewPortHandler.contentRect.right, viewPortHandler.contentRect.top, viewPortHandler.contentRect.right, viewPortHandler.contentRect.bottom, axisPaint);
		}
		if (axis.labelPosition == AxisSettings.LabelPosition.BOTTOM || axis.labelPosition == AxisSettings.LabelPosition.BOTTOM_INSIDE ||
				axis.labelPosition == AxisSettings.LabelPosition.BOTH_SIDED) {
			c.drawLine(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top, viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom, axisPaint);
		}
	}

	@Override
	public void drawZeroLines(Canvas c) {
		List<DefaultBarFormatter> limitLines = axis.limitLines;
		// A null or empty list draws nothing.
		if (limitLines == null || limitLines.size() <= 0)
			return;
		final float[] pts = zeroLinePoints;
		pts[0] = 0;
		pts[1] = 0;
		Path limitLinePath = linePath;
		limitLinePath.reset();
		for (int i = 0; i < limitLines.size(); i++) {
			final DefaultBarFormatter ll = limitLines.get(i);
			if (!ll.enabled) {
				continue;
			}
			// save and restoreToCount keep each clip from carrying over to the next iteration or
			// to later drawing.
			final int clipRestoreCount = c.save();
			zeroClipRect.set(viewPortHandler.contentRect);
			zeroClipRect.inset(0.f, -0.f);
			c.clipRect(zeroClipRect);
			zeroLinePaint.setStyle(Paint.Style.STROKE);
			zeroLinePaint.setColor(0);
			zeroLinePaint.setStrokeWidth(0);
			zeroLinePaint.setPathEffect(null);
			// pointValuesToPixel overwrites pts in place, so y is reset to 0 before each
			// transform.
			pts[1] = 0;
			transformer.pointValuesToPixel(pts);
			float y = pts[1];
			limitLinePath.moveTo(viewPortHandler.contentRect.left, y);
			limitLinePath.lineTo( viewPortHandler.contentRect.right, y);
			c.drawPath(limitLinePath, zeroLinePaint);
			limitLinePath.reset();
			c.restoreToCount(clipRestoreCount);
		}
	}

}
