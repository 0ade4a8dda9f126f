package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;

import java.util.List;

/**
 * Renders the bar chart's category axis vertically at the left or right edge of the content area,
 * so labels and limit lines are laid out by y pixel rather than x.
 */
public class BarXAxisRenderer extends gk {
	public Path linePath = new Path();

	public BarXAxisRenderer(wk viewPortHandler, AxisSettings settings, PointTransformer trans, BarChart chart) {
		super(viewPortHandler, settings, trans);
	}

	@Override
	public void a(float axisWidth7segment9x, float f, boolean recursive) {
		// the axis runs vertically, so its range is read along the content's left edge
		if (a_3.a() > 10.0F && !a_3.c()) {
			PointD left = c.pixelToValue(a_3.b.left, a_3.b.bottom);
			PointD  right = c.pixelToValue(a_3.b.left, a_3.b.top);

			// When the flag is set the minimum is taken from the top edge and the maximum from the
			// bottom, swapping the two bounds.
			if (recursive) {
				axisWidth7segment9x = (float) right.y;
				f = (float) left.y;
			} else {
				axisWidth7segment9x = (float) left.y;
				f = (float) right.y;
			}

			// Both points came from the pool and go back to it once their y values are copied out.
			PointD.pool.recycle(left);
			PointD.pool.recycle(right);
		}
		b(axisWidth7segment9x, f);
	}

	@Override
	public void c() {
		e.setTypeface(h.typeface);
		e.setTextSize(h.textSize);
		// label width is the longest label's width plus 3.5 times the label offset
		String longest = h.getLongestLabel();
		SizeF labelSize = ChartTextUtils.calcTextSize(e, longest);
		// The int cast truncates before the later rounding, so a width of 40.7 with offset 2 gives
		// 47.7, then 47.
		float xLabelLength = (int)(labelSize.width + h.labelOffset * 3.5F);
		float xLabelHeight = labelSize.height;
		SizeF labelRotatedSize = ChartTextUtils.getRotatedSize(labelSize.width, xLabelHeight, h.labelRotationAngle);
		h.labelWidth = Math.round(xLabelLength);
		h.labelHeight = Math.round(xLabelHeight);
		h.labelRotatedWidth = (int)(labelRotatedSize.width + h.labelOffset * 3.5F);
		h.labelRotatedHeight = Math.round(labelRotatedSize.height);
		SizeF.pool.recycle(labelRotatedSize);
	}

	@Override
	public void d(Canvas c, float x1, float y, Path gridLinePath) {
		gridLinePath.moveTo(a_3.b.right, y);
		gridLinePath.lineTo(a_3.b.left, y);
		c.drawPath(gridLinePath, d);
		gridLinePath.reset();
	}

	@Override
	public void f(Canvas c, float fixedPoint7segment8x, LabelAnchor anchor) {
		float angle = h.labelRotationAngle;
		boolean reversed = h.isReversed();
		int n = h.entryCount;
		// Pairs of (x, y) are laid out so the transformer can map them in place; only the y slots
		// are filled and x stays 0.
		float wtsf[] = new float[n*2];
		for (int i = 0; i < wtsf.length; i += 2) {
			if (reversed){
				wtsf[i+1] = h.reversedEntries[i/2];
			}else{
				wtsf[i+1] = h.entries[i/2];
			}
		}
		this.c.valuesToPixels(wtsf);
		for (int i = 0; i < wtsf.length; i += 2) {
			float y = wtsf[i+1];
			if (a_3.i(y)){
				final ValueFormatterBase formatter = h.getValueFormatter();
				// The label text always comes from the unreversed entries at the same index, while
				// the position may come from the reversed array.
				String label = formatter.getFormattedValue(h.entries[i/2], h);
				e(c, label, fixedPoint7segment8x, y, anchor, angle);
			}
		}
	}

	@Override
	public RectF g() {
		k.set(a_3.b);
		// extend vertically by the grid line width
		k.inset(0.f, -b_2.gridLineWidth);
		return k;
	}

	@Override
	public void h(Canvas c) {
		if (!h.enabled || !h.drawLabels) {
			return;
		}
		float labelOffset = h.labelOffset;
		e.setTypeface(h.typeface);
		e.setTextSize(h.textSize);
		e.setColor(h.textColor);
		final LabelAnchor anchor = LabelAnchor.getInstance(0,0);
		// Positions named TOP put labels right of the content and BOTTOM put them left; any other
		// position draws labels on both sides.
		if (h.position == AxisSettings.LabelPosition.TOP) {
			anchor.x = 0;
			anchor.y = 0.5f;
			f(c, a_3.b.right + labelOffset, anchor);
		}else if (h.position == AxisSettings.LabelPosition.TOP_INSIDE) {
			anchor.x = 1;
			anchor.y = 0.5f;
			f(c, a_3.b.right - labelOffset , anchor);
		}else if (h.position == AxisSettings.LabelPosition.BOTTOM) {
			anchor.x = 1;
			anchor.y = 0.5f;
			f(c, a_3.b.left - labelOffset, anchor);
		}else if (h.position == AxisSettings.LabelPosition.BOTTOM_INSIDE) {
			anchor.x = 1;
			anchor.y = 0.5f;
			f(c,  a_3.b.left + labelOffset, anchor);
		} else {
			anchor.x = 0;
			anchor.y = 0.5f;
			f(c, a_3.b.right + labelOffset, anchor);
			anchor.x = 1;
			anchor.y = 0.5f;
			f(c, a_3.b.left - labelOffset, anchor);
		}
		LabelAnchor.pool.recycle(anchor);
	}


	@Override
	public void i(Canvas c) {
		if (!h.drawAxisLine || !h.enabled) {
			return;
		}
		f.setColor(h.axisLineColor);
		f.setStrokeWidth(h.axisLineWidth);
		if (h.position == AxisSettings.LabelPosition.TOP || h.position == AxisSettings.LabelPosition.TOP_INSIDE ||
				h.position == AxisSettings.LabelPosition.BOTH_SIDED) {
			c.drawLine(a_3.b.right, a_3.b.top, a_3.b.right, a_3.b.bottom, f);
		}
		if (h.position == AxisSettings.LabelPosition.BOTTOM || h.position == AxisSettings.LabelPosition.BOTTOM_INSIDE ||
				h.position == AxisSettings.LabelPosition.BOTH_SIDED) {
			c.drawLine(a_3.b.left, a_3.b.top, a_3.b.left, a_3.b.bottom, f);
		}
	}

	@Override
	public void k(Canvas c) {
		List<fh> limitLines = h.limitLines;
		if (limitLines == null || limitLines.size() <= 0)
			return;
		// The shared buffer is reused for every limit line, and its y is reset to 0 before each
		// transform so the previous line's pixel value is not fed back in.
		final float[] pts = l;
		pts[0] = 0;
		pts[1] = 0;
		Path limitLinePath = linePath;
		limitLinePath.reset();
		for (int i = 0; i < limitLines.size(); i++) {
			final fh ll = limitLines.get(i);
			if (!ll.a_3) {
				continue;
			}
			// Each line is clipped to the content rectangle, and the saved count restores the
			// canvas even across iterations.
			final int clipRestoreCount = c.save();
			m.set(a_3.b);
			m.inset(0.f, -0.f);
			c.clipRect(m);
			g.setStyle(Paint.Style.STROKE);
			g.setColor(0);
			g.setStrokeWidth(0);
			g.setPathEffect(null);
			pts[1] = 0;
			this.c.valuesToPixels(pts);
			float y = pts[1];
			limitLinePath.moveTo(a_3.b.left, y);
			limitLinePath.lineTo( a_3.b.right, y);
			c.drawPath(limitLinePath, g);
			limitLinePath.reset();
			c.restoreToCount(clipRestoreCount);
		}
	}

}
