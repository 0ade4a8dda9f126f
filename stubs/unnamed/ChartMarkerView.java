package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

/**
 * Chart stand-in (MPAndroidChart is not served): a view from a layout that a chart draws at its
 * highlighted value. Subclasses fill it in refreshContent and place it with getOffset.
 */
public class ChartMarkerView extends RelativeLayout {

    public Chart<?> chartView;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    public void setChartView(Chart<?> chart) {
        chartView = chart;
    }

    /** Where the view's top left goes relative to the value's pixel. */
    public LabelAnchor getOffset() {
        // Always (0, 0) here; MPAndroidChart's MarkerView returns the offset given to setOffset.
        return new LabelAnchor(0f, 0f);
    }

    /** Called before drawing with the highlighted entry; subclasses fill their views, then call this. */
    public void refreshContent(Entry entry, ChartHighlight highlight) {
        measureAndLayout();
    }

    public void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the view at the value's pixel plus the offset, kept inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        LabelAnchor offset = getOffset();
        float x = posX + offset.x;
        float y = posY + offset.y;
        if (chartView != null) {
            x = Math.max(0, Math.min(x, chartView.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, chartView.getHeight() - getHeight()));
        }
        int saved = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
