package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Stand-in for MPAndroidChart's Utils (the library is not served): dp conversion and text and
 * angle measures for the chart renderers.
 */
public class ChartTextUtils {

    public static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    public static Rect textBounds = new Rect();

    /** dp to pixels with the display's density. */
    public static float convertDpToPixel(float dp) {
        // Reads the system density, so it needs no setup, unlike MPAndroidChart's Utils, which
        // returns dp unchanged until Utils.init has run.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float calcTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public static float calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    /** Width of the text and height of its line. */
    public static SizeF getTextSize(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return SizeF.obtain(r.width(), r.height());
    }

    /** Size of the box around a width x height rectangle turned by the given degrees. */
    public static SizeF getRotatedSize(float width, float height, float degrees) {
        double radians = Math.toRadians(degrees);
        return SizeF.obtain(
                (float) Math.abs(width * Math.cos(radians)) + (float) Math.abs(height * Math.sin(radians)),
                (float) Math.abs(width * Math.sin(radians)) + (float) Math.abs(height * Math.cos(radians)));
    }

    /** Writes into out the point at the given distance and angle (degrees) from center. */
    public static void getPosition(LabelAnchor center, float dist, float angle, LabelAnchor out) {
        out.x = (float) (center.x + dist * Math.cos(Math.toRadians(angle)));
        out.y = (float) (center.y + dist * Math.sin(Math.toRadians(angle)));
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Draws the drawable centred on (x, y). */
    public static void drawImage(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
        drawable.setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        drawable.draw(canvas);
    }
}
