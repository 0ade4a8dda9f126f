/*
 * Fills a Path on a Canvas, either with a colour that has a chosen alpha or with a Drawable. From
 * API 18 on, both methods clip the canvas to the path and paint the clipped area. Below API 18,
 * colours are drawn with the shared fillPaint, and drawables throw a RuntimeException.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

public abstract class FillRenderer extends LimitLineRenderer {

    public FillRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** Fills the provided Path with the provided color and alpha */
    public void fillPath(Canvas c, Path p, int color, int alpha) {
        // Replaces the colour's alpha byte. Example: 0xFF336699 with alpha 128 becomes 0x80336699.
        // Alpha should stay within 0..255, or the shift spills past the top byte.
        color = (color & 0xFFFFFF) | (alpha << 24);

        boolean isApi18 = ChartTextUtils.getSdkInt() >= 18;
        if (isApi18) {
            // The clip is set between save and restoreToCount, so it does not affect later drawing
            // on the same canvas.
            int z = c.save();
            c.clipPath(p);
            c.drawColor(color);
            c.restoreToCount(z);
        } else {
            // save
            Paint.Style previous = fillPaint.getStyle();
            int previousColor = fillPaint.getColor();

            // set
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(color);

            c.drawPath(p, fillPaint);

            // restore
            fillPaint.setColor(previousColor);
            fillPaint.setStyle(previous);
        }
    }

    /** Fills the provided Path with the provided drawable */
    public void fillDrawable(Canvas c, Path p, Drawable drawable) {
        boolean isApi18 = ChartTextUtils.getSdkInt() >= 18;
        if (isApi18) {
            int z = c.save();
            c.clipPath(p);

            RectF outerRect = handler.contentRect;
            // The drawable is stretched over the whole content rectangle. The clip set above then
            // limits what shows to the path.
            drawable.setBounds((int) outerRect.left, (int) outerRect.top, (int) outerRect.right, (int) outerRect.bottom);
            drawable.draw(c);

            c.restoreToCount(z);
        } else {
            throw new RuntimeException("Fill-drawables not (yet) supported below API level 18, " + "this code was run on API level " + Build.VERSION.SDK_INT + ".");
        }
    }
}
