package unnamed;

import android.graphics.Paint;

public abstract class ChartRenderer {

    /**
     * The view port handler is kept in handler for subclasses to use.
     */
    public ChartRenderer(ViewPortHandler mViewPortHandler) {
        this.handler = mViewPortHandler;
    }

    public ViewPortHandler handler;

    /**
     * Paint of a chart's centre text (the pie chart's hole text).
     */
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

}
