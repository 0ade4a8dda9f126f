/*
 * Draws highlight lines for a selected point: a vertical line spanning the full content height at
 * lineX and/or a horizontal line spanning the full content width at lineY. Both use the data set's
 * highlight color, width and path effect.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

public abstract class LimitLineRenderer extends BarChartRenderer {

    /**
     * path that is used for drawing highlight-lines
     */
    public Path linePath = new Path();

    public LimitLineRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    public void drawLimitLines(Canvas c, float lineX, float lineY, DataSet indicatorDataSet) {
        // set color and stroke-width
        borderPaint.setColor(indicatorDataSet.getHighlightColor());
        borderPaint.setStrokeWidth(indicatorDataSet.getHighlightLineWidth());
        borderPaint.setPathEffect(indicatorDataSet.getHighlightPathEffect());
        if (indicatorDataSet.isVerticalHighlightEnabled()) {
            // The shared path is reset before each line so the horizontal draw does not repeat the
            // vertical segment.
            linePath.reset();
            linePath.moveTo(lineX, handler.contentRect.top);
            linePath.lineTo(lineX, handler.contentRect.bottom);
            c.drawPath(linePath, borderPaint);
        }
        if (indicatorDataSet.isHorizontalHighlightEnabled()) {
            linePath.reset();
            linePath.moveTo(handler.contentRect.left, lineY);
            linePath.lineTo(handler.contentRect.right, lineY);
            c.drawPath(linePath, borderPaint);
        }
    }
}
