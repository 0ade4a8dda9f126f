package unnamed;

import android.view.GestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;

/**
 * Chart stand-in (MPAndroidChart is not served): the base of a chart's touch handling - the
 * gesture detector it feeds, the last gesture and the value it highlighted.
 */
public abstract class TouchGestureDetector<T extends Chart<?>> extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    public enum GestureCallback {
        NONE, SINGLE_TAP, LONG_PRESS, ROTATE
    }

    public GestureCallback lastGesture = GestureCallback.NONE;
    /** 0 when idle; subclasses add their own modes. */
    public int touchMode = 0;
    public ChartHighlight lastHighlighted;
    public GestureDetector gestureDetector;
    public T chart;

    public TouchGestureDetector(T chart) {
        this.chart = chart;
        gestureDetector = new GestureDetector(chart.getContext(), this);
    }

    /** Highlights the value, or clears the highlight when the same value (or none) is touched again. */
    public void highlightValue(ChartHighlight highlight) {
        if (highlight == null || highlight.equalTo(lastHighlighted)) {
            chart.highlightValue(null, true);
            lastHighlighted = null;
        } else {
            chart.highlightValue(highlight, true);
            lastHighlighted = highlight;
        }
    }
}
