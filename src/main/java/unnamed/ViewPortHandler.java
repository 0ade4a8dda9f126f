package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Class that contains information about the charts current viewport state (scale, translation, ...).
 * <p/>
 * The ViewPortHandler also contains the matrices responsible for scaling and translation.
 *
 */
public class ViewPortHandler {
    /**
     * working copy of the matrix being constrained
     */
    public final Matrix touchMatrix = new Matrix();
    /**
     * content area, the chart size minus the insets
     */
    public RectF contentRect = new RectF();

    /**
     * chart dimensions
     */
    public float chartWidth = 0.0f;
    public float chartHeight = 0.0f;
    /**
     * minium scale value on the y-axis
     */
    public float minScaleY = 1.0f;
    /**
     * maximum scale value on the y-axis
     */
    public float maxScaleY = Float.MAX_VALUE;
    /**
     * minimum scale value on the x-axis
     */
    public float minScaleX = 1.0f;

    /**
     * contains the current scale factor of the x-axis
     */
    public float scaleX = 1.0f;
    /**
     * contains the current scale factor of the y-axis
     */
    public float scaleY = 1.0f;
    /**
     * maximum scale value on the x-axis
     */
    public float maxScaleX = Float.MAX_VALUE;
    /**
     * current translation (drag distance) on the x-axis
     */
    public float transX = 0.0f;
    /**
     * current translation (drag distance) on the y-axis
     */
    public float transY = 0.0f;
    /**
     * offset that allows the chart to be dragged over its bounds on the x-axis
     */
    public float offsetX = 0.0f;

    /**
     * offset that allows the chart to be dragged over its bounds on the y-axis
     */
    public float offsetY = 0.0f;
    public Matrix tempMatrix = new Matrix();
    /**
     * Scratch array shared by every constrainMatrix call, so calls must not overlap.
     */
    public final float[] matrixValues = new float[9];

    public float getContentWidth() {
        return contentRect.width();
    }

    public boolean isZoomedOutX() {
        // True only when scaleX is at or below minScaleX and minScaleX itself is at most 1.
        return !(scaleX > minScaleX) && !(minScaleX > 1f);
    }

    public boolean isZoomedOutY() {
        return !(scaleY > minScaleY) && !(minScaleY > 1f);
    }

    public boolean isAtBottom(float contentHeight) {
        // contentHeight is truncated to two decimals first; for example, 300.456 becomes 300.45.
        return contentRect.bottom >= ((int) (contentHeight * 100f)) / 100f;
    }

    public boolean isInLeftBound(float contentWidth) {
        // Allows a tolerance of 1: a left of 101 still passes for a contentWidth of 100.
        return contentRect.left <= contentWidth + 1f;
    }

    public boolean isInRightBound(float contentWidth) {
        // Truncates to two decimals, then allows 1 of slack. For a width of 200.789, right must be
        // at least 199.78.
        return contentRect.right >= ((int) (contentWidth * 100f)) / 100f - 1f;
    }

    public boolean isInTopBound(float contentHeight) {
        return contentRect.top <= contentHeight;
    }

    public boolean isInHorizontalBounds(float contentWidth) {
        return isInLeftBound(contentWidth) && isInRightBound(contentWidth);
    }
    public boolean isInVerticalBounds(float contentHeight) {
        return isInTopBound(contentHeight) && isAtBottom(contentHeight);
    }

    public float getBottomOffset() {
        return chartHeight - contentRect.bottom;
    }

    public float getRightOffset() {
        return chartWidth - contentRect.right;
    }

    /**
     * Clamps the scale and translation of the given matrix to the allowed ranges and writes the result back into it.
     */
    public Matrix constrainMatrix(Matrix newMatrix, View chartView, boolean invalidate) {

        // Works on the touchMatrix copy. newMatrix is overwritten only at the end.
        touchMatrix.set(newMatrix);

        Matrix matrix = touchMatrix;
        float[] vals = this.matrixValues;

        RectF contentRect = this.contentRect;
        matrix.getValues(vals);

        float tx = vals[Matrix.MTRANS_X];
        // Scales are clamped to the min and max for each axis, and the clamped values are kept in
        // scaleX and scaleY.
        scaleX = Math.min(Math.max(minScaleX, vals[Matrix.MSCALE_X]), maxScaleX);
        float ty = vals[Matrix.MTRANS_Y];
        scaleY = Math.min(Math.max(minScaleY, vals[Matrix.MSCALE_Y]), maxScaleY);
        float width = 0f;
        float height = 0f;

        // Without a content rect, width and height stay 0, so translation is limited by the
        // offsets alone.
        if (contentRect != null) {
            width = contentRect.width();
            height = contentRect.height();
        }

        // X translation is kept between -width*(scaleX-1)-offsetX and offsetX. For example, width
        // 400, scale 2 and offset 0 allow -400 to 0.
        float maxTransX = -width * (scaleX - 1f);
        transX = Math.min(Math.max(tx, maxTransX - offsetX), offsetX);

        // Y uses a positive range from -offsetY to height*(scaleY-1)+offsetY. For example, height
        // 300 and scale 1.5 allow 0 to 150.
        float maxTransY = height * (scaleY - 1f);
        transY = Math.max(Math.min(ty, maxTransY + offsetY), -offsetY);

        vals[Matrix.MTRANS_X] = transX;
        vals[Matrix.MSCALE_X] = scaleX;
        vals[Matrix.MTRANS_Y] = transY;
        vals[Matrix.MSCALE_Y] = scaleY;
        matrix.setValues(vals);

        if (invalidate)
            chartView.invalidate();

        // Returns the same instance that was passed in, now holding the constrained values.
        newMatrix.set(touchMatrix);

        return newMatrix;
    }

    /**
     * Insets are measured from the chart edges, so chartWidth and chartHeight must already be set.
     * For example, width 500 with a right inset of 20 gives a right edge of 480.
     */
    public void setContentInsets(float left, float top,
                                 float right, float bottom) {
        contentRect.set(left, top,
                chartWidth - right,
                chartHeight - bottom);
    }
}
