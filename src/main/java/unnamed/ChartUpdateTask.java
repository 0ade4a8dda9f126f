package unnamed;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Applies fixed offsets of the chart's content area once the chart has its size, then redraws it.
 */
public class ChartUpdateTask implements Runnable {

    public final LineChart chart;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public ChartUpdateTask(LineChart chart, float left, float top, float right, float bottom) {
        this.chart = chart;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void run() {
        // The insets are applied from the posted run so the chart has its size first.
        chart.viewPortHandler.setContentInsets(left, top, right, bottom);
        // invalidate redraws with the new content area.
        chart.invalidate();
    }
}
