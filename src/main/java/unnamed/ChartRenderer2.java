/*
 * Base for chart renderers: it keeps the ChartAnimator and three paints, a filled anti-aliased
 * fill paint, a centered dark-grey 9 dp value text paint and a 2 px orange stroke border paint,
 * and declares the drawing steps subclasses implement. Calling applyValueStyle before drawing a
 * data set's values makes the text use that set's typeface and size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class ChartRenderer2 extends ChartRenderer {
	public ChartAnimator animator;

	public Paint fillPaint;
	public Paint valuePaint;
	public Paint borderPaint;

	public ChartRenderer2(ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(viewPortHandler);
		this.animator = animator;

		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillPaint.setStyle(Paint.Style.FILL);

		new Paint(Paint.DITHER_FLAG);

		this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.rgb(63, 63, 63));
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(ChartUtils.convertDpToPixel(9f));

		this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setColor(Color.rgb(255, 187, 115));
	}

	public abstract void drawData(Canvas c);

	public abstract void drawValues(Canvas c);

	public abstract void drawHighlighted(Canvas c, ChartHighlight[] indices);

	public abstract void drawExtras(Canvas c);

	public abstract void initBuffers();

	public void applyValueStyle(DataSetItem dataSet) {
		valuePaint.setTypeface(dataSet.getValueTypeface());
		valuePaint.setTextSize(dataSet.getValueTextSize());
	}

	/**
	 * Whether the entry count of the data stays below the scaled maximum visible count.
	 */
	public boolean isInAnimationRange(AnimationContext context) {
		// With getMaxVisibleCount 100 and handler.scaleX 2 the limit is 200: 150 entries give
		// true, 200 give false.
		return context.getData().getEntryCount() < context.getMaxVisibleCount() * handler.scaleX;
	}
}
