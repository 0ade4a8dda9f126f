package unnamed;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.PieRadarChartBase;

import java.util.ArrayList;
import java.util.List;

public abstract class PieRadarHighlighter<T extends PieRadarChartBase> implements Highlighter {

    /**
     * the chart whose values are highlighted
     */
    public T chart;

    public List<ChartHighlight> highlights = new ArrayList<ChartHighlight>();

    public PieRadarHighlighter(T chart) {
        this.chart = chart;
    }

    /**
     * Returns the highlight for the value at the given touch position in pixels,
     * or null if the position lies outside the chart or no value was found there.
     *
     * @param x
     * @param y
     * @return
     */
    @Override
    public ChartHighlight getHighlight(float x, float y) {
        float touchDistanceToCenter = chart.distanceToCenter(x, y);

        // check if a slice was touched
        if (touchDistanceToCenter > chart.getRadius()) {
            // Touches farther out than the bound checked above give no highlight, so callers must
            // handle null.
            return null;

        } else {

            // if a slice was touched, get the corresponding value for it

            float angle = chart.getAngleForPoint(x, y);

            if (chart instanceof PieChart) {
                // Only pie charts have the angle divided before the index lookup; other chart
                // types use it unchanged.
                angle /= chart.animator.phaseY;
            }

            int index = chart.getIndexForAngle(angle);

            // check if the index could be found
            if (index < 0 || index >= chart.data.getMaxEntryCountSet().getEntryCount()) {
                // An index outside the range checked above yields null instead of a highlight.
                return null;
            } else {
                return createHighlight(index, x, y);
            }
        }
    }

    /**
     * Called only with an index that passed the range check in getHighlight.
     */
    public abstract ChartHighlight createHighlight(int index, float x, float y);
}
