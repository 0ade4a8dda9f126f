package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Chart stand-in (MPAndroidChart is not served): what the axis renderers (AxisRenderer for the x
 * axis, AxisRenderer2 for the y axes) share - their paints, and the label values of the axis
 * range.
 */
public abstract class RendererBase {

    public ViewPortHandler viewPortHandler;
    public PointTransformer transformer;
    public XAxisBase axisBase;
    /** Label text. */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint gridPaint = new Paint();
    public Paint axisPaint = new Paint();
    /** Limit lines. */
    public Paint zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RendererBase(ViewPortHandler viewPortHandler, PointTransformer transformer, XAxisBase axis) {
        this.viewPortHandler = viewPortHandler;
        this.transformer = transformer;
        this.axisBase = axis;
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(1f);
        axisPaint.setStyle(Paint.Style.STROKE);
        zeroLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Label values for [min, max]: a round step apart (1, 2, 2.5 or 5 times a power of ten), the
     * step whose label count comes nearest labelCount + 1, from its first multiple in the range.
     */
    public void computeAxis(float min, float max) {
        XAxisBase axis = axisBase;
        int count = axis.labelCount;
        if (axis instanceof AxisSettings && ((AxisSettings) axis).labelSpacing > 0 && viewPortHandler != null) {
            float room = ((AxisSettings) axis).labelSpacing * paint.measureText("0");
            count = Math.max(2, Math.min(count, (int) (viewPortHandler.getContentWidth() / room)));
        }
        double range = Math.abs((double) max - min);
        if (count <= 0 || range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            axis.entries = new float[0];
            axis.entriesReversed = new float[0];
            axis.entryCount = 0;
            return;
        }
        double low = Math.min(min, max);
        double magnitude = Math.pow(10, Math.floor(Math.log10(range / count)));
        double step = 0;
        int n = 0;
        // This step choice differs from MPAndroidChart, which rounds range / labelCount to one
        // significant digit and honours granularity.
        for (double factor : new double[] {1, 2, 2.5, 5, 10, 20}) {
            double candidate = factor * magnitude;
            int labels = (int) Math.floor((low + range) / candidate + 1e-6) - (int) Math.ceil(low / candidate - 1e-6) + 1;
            if (step == 0 || Math.abs(labels - (count + 1)) < Math.abs(n - (count + 1))) {
                step = candidate;
                n = labels;
            }
        }
        double first = Math.ceil(low / step - 1e-6) * step;
        axis.entryCount = Math.max(0, n);
        axis.entries = new float[axis.entryCount];
        axis.entriesReversed = new float[axis.entryCount];
        for (int i = 0; i < axis.entryCount; i++) {
            double value = first + i * step;
            axis.entries[i] = value == 0 ? 0f : (float) value;
            axis.entriesReversed[i] = (float) (value + step / 2);
        }
        axis.decimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
    }

    /**
     * As computeAxis, but when zoomed in along y the range is the one the content rect shows.
     */
    public void computeClippedAxis(float min, float max, boolean inverted) {
        if (viewPortHandler != null && viewPortHandler.getContentWidth() > 10 && !viewPortHandler.isZoomedOutY()) {
            PointD top = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.left, viewPortHandler.contentRect.top);
            PointD bottom = transformer.getValuesByTouchPoint(viewPortHandler.contentRect.left, viewPortHandler.contentRect.bottom);
            min = (float) (inverted ? top.y : bottom.y);
            max = (float) (inverted ? bottom.y : top.y);
            PointD.pool.recycle(top);
            PointD.pool.recycle(bottom);
        }
        computeAxis(min, max);
    }
}
