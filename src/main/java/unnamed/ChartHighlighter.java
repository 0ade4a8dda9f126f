/*
 * Turns a touch point on a chart into the single nearest highlighted data point. getHighlight maps
 * the touch to an x value through the left-axis transformer, and getHighlightsAtXValue gathers
 * candidates at that x from every highlight-enabled data set. getClosestHighlight then picks the
 * axis side whose candidates lie nearest vertically, and on that side the candidate nearest the
 * touch in pixels, within the chart's maximum highlight distance. Candidates collect in the reused
 * highlightBuffer, which is cleared on each lookup, so a returned list holds only until the next
 * call.
 */
package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class ChartHighlighter<T extends ChartDataProvider> implements Highlighter {

    public T chart;
    public List<ChartHighlight> highlightBuffer = new ArrayList<ChartHighlight>();

    public ChartHighlighter(T chart) {
        this.chart = chart;
    }

    @Override
    public ChartHighlight getHighlight(float touchX, float touchY) {
        PointD pt = chart.getTransformer(XAxisBase.AxisDependency.LEFT).getValuesByTouchPoint(touchX, touchY);
        float xVal = (float) pt.x;
        // The point comes from a pool and goes back right after its x is read; it must not be used
        // afterwards.
        PointD.pool.recycle(pt);
        ChartHighlight closest = getClosestHighlight(xVal, touchX, touchY);
        return closest;
    }

    /**
     * Turns every entry of one data set at xVal into a highlight, with pixel coordinates from that
     * set's own axis transformer. An empty list means the set has no entry to offer.
     */
    public List<ChartHighlight> buildHighlights(DataSetItem set,
                                                int dataSetIndex, float xVal, BaseDataSet.Rounding rounding) {

        ArrayList<ChartHighlight> highlights = new ArrayList<ChartHighlight>();
        List<Entry> entries = set.getEntriesForXValue(xVal);
        // With no exact x match, finds the nearest entry under the given rounding and takes all
        // entries that share its x, so several points at one x all become candidates.
        if (entries.size() == 0) {
            Entry closest = set.getEntryForXValue(xVal, Float.NaN, rounding);
            if (closest != null) {
                entries = set.getEntriesForXValue(closest.getX());
            }
        }
        if (entries.size() == 0) {
            return highlights;
        }

        for (Entry entry : entries) {
            PointD pt = chart.getTransformer(set.getAxisDependency()).getPixelForValues(entry.getX(), entry.getValue());
            highlights.add(new ChartHighlight(entry.getX(), entry.getValue(),
                    (float) pt.x, (float) pt.y,
                    dataSetIndex, set.getAxisDependency()));
        }
        return highlights;
    }

    public LineDataSetBase getChartData() {
        return chart.getData();
    }

    /**
     * Euclidean pixel distance; for example, (100, 200) to (103, 204) gives 5.
     */
    public float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    public ChartHighlight getClosestHighlight(float x_val, float x, float y) {

        XAxisBase.AxisDependency axisDependency = XAxisBase.AxisDependency.LEFT;

        ChartHighlight closest = null;
        List<ChartHighlight> high = this.getHighlightsAtXValue(x_val, x, y);

        if (high.isEmpty()) {
            return null;
        }

        float leftDistance = getMinDistance(high, y, axisDependency);
        float rightDistance = getMinDistance(high, y, XAxisBase.AxisDependency.RIGHT);

        // The strict comparison sends ties to RIGHT. When no candidate uses the right axis, its
        // distance stays Float.MAX_VALUE, so LEFT wins.
        axisDependency = leftDistance < rightDistance ? XAxisBase.AxisDependency.LEFT : XAxisBase.AxisDependency.RIGHT;

        // Starts at the chart's maximum highlight distance, so farther candidates are ignored and
        // null is returned when none is close enough.
        float minDistance = chart.getMaxHighlightDistance();

        for (int i = 0; i < high.size(); i++) {
            ChartHighlight ch = high.get(i);
            if (ch.axis == axisDependency) {
                float cDistance = getDistance(x, y, ch.xPx, ch.yPx);
                if (cDistance < minDistance) {
                    minDistance = cDistance;
                    closest = ch;
                }
            }
        }

        return closest;
    }

    public List<ChartHighlight> getHighlightsAtXValue(float xVal, float x, float y) {
        // The buffer is shared, so the list returned by the previous call is emptied here.
        highlightBuffer.clear();

        ChartData dataObjects = getChartData();
        if (dataObjects == null)
            return highlightBuffer;

        int dataSets = dataObjects.getDataSetCount();
        for (int i = 0; i < dataSets; i++) {
            DataSetItem dataSet = dataObjects.getDataSetByIndex(i);

            // A disabled set adds no candidates, but i still counts it, so dataSetIndex stays
            // equal to the set's position in the chart data.
            if (!dataSet.isHighlightEnabled())
                continue;
            highlightBuffer.addAll(buildHighlights(dataSet, i, xVal, BaseDataSet.Rounding.CLOSEST));
        }
        return highlightBuffer;
    }

    /**
     * Smallest vertical pixel gap between y and the candidates on the given axis; Float.MAX_VALUE
     * when no candidate uses that axis.
     */
    public float getMinDistance(List<ChartHighlight> high, float y, XAxisBase.AxisDependency axis) {

        float distance = Float.MAX_VALUE;
        for (int i = 0; i < high.size(); i++) {
            ChartHighlight ch = high.get(i);
            if (ch.axis == axis) {
                float dist = Math.abs(ch.yPx - y);
                if (dist < distance) {
                    distance = dist;
                }
            }
        }
        return distance;
    }
}
