/*
 * Contract for drawing a chart highlight on a canvas from data source, viewport, two floats and
 * paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface HighlightRenderer {
    void drawHighlight(Canvas canvas, ChartDataSource chartDataSource, ViewPortHandler viewPortHandler, float f, float f2, Paint paint);
}
