package unnamed;

import android.graphics.Matrix;

/**
 * Stand-in for MPAndroidChart's Transformer (the library is not served): maps chart values to
 * pixels of the view port's content rect (value matrix, then the view port's touch matrix, then
 * the offset matrix) and back.
 */
public class PointTransformer {

    public final Matrix valueToPixelMatrix = new Matrix();
    public final Matrix offsetMatrix = new Matrix();
    public final ViewPortHandler viewPortHandler;
    /** Reusable buffer for renderers that map many points at once. */
    public float[] pointValues = new float[1];

    public PointTransformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Fits the value range [xChartMin, xChartMin + deltaX] x [yChartMin, yChartMin + deltaY] to the content rect. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = viewPortHandler.getContentWidth() / deltaX;
        float scaleY = viewPortHandler.contentRect.height() / deltaY;
        if (Float.isInfinite(scaleX) || Float.isNaN(scaleX)) {
            scaleX = 0;
        }
        if (Float.isInfinite(scaleY) || Float.isNaN(scaleY)) {
            scaleY = 0;
        }
        valueToPixelMatrix.reset();
        valueToPixelMatrix.postTranslate(-xChartMin, -yChartMin);
        valueToPixelMatrix.postScale(scaleX, -scaleY);
    }

    /** Puts value y = 0 of the scaled range on the content's bottom edge, or on its top edge when inverted. */
    public void prepareMatrixOffset(boolean inverted) {
        offsetMatrix.reset();
        if (!inverted) {
            offsetMatrix.postTranslate(viewPortHandler.contentRect.left,
                    viewPortHandler.chartHeight - viewPortHandler.getBottomOffset());
        } else {
            offsetMatrix.setTranslate(viewPortHandler.contentRect.left, -viewPortHandler.contentRect.top);
            offsetMatrix.postScale(1.0f, -1.0f);
        }
    }

    public Matrix getValueMatrix() {
        return valueToPixelMatrix;
    }

    /** Turns (x, y) value pairs into pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        valueToPixelMatrix.mapPoints(pts);
        viewPortHandler.touchMatrix.mapPoints(pts);
        offsetMatrix.mapPoints(pts);
    }

    /** The values at the given pixel; a pooled point. */
    public PointD getValuesByTouchPoint(float x, float y) {
        Matrix all = new Matrix(valueToPixelMatrix);
        all.postConcat(viewPortHandler.touchMatrix);
        all.postConcat(offsetMatrix);
        Matrix inverse = new Matrix();
        all.invert(inverse);
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        return PointD.getInstance(pts[0], pts[1]);
    }

    /** The pixel of the given values; a pooled point. */
    public PointD getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return PointD.getInstance(pts[0], pts[1]);
    }
}
