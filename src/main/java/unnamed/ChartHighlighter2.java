/*
 * Bar-chart highlighter that answers a query at an x value by clearing the inherited
 * highlightBuffer, refilling it and returning that same list instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChartHighlighter2 extends ChartHighlighter<BarChartStyle> implements Highlighter {

    public HighlightHelper highlighter;

    public ChartHighlighter2(BarChartStyle chart, IBarChartDataProvider barChartDataProvider) {
        super(chart);
        // The helper is built only when the provider already has bar data at construction time;
        // data that arrives later never creates one, which is why the loop checks it for null.
        this.highlighter = barChartDataProvider.getBarData() != null
                ? new HighlightHelper(barChartDataProvider) : null;
    }

    @Override
    public List<ChartHighlight> getHighlightsAtXValue(float xVal, float x, float y) {

        // The buffer is shared across calls, so a caller that keeps the returned list sees it
        // emptied and refilled by the next query.
        highlightBuffer.clear();
        //noinspection ResultOfMethodCallIgnored
        chart.getCombinedData();
        // The list of data sets is always empty here, so no highlights are added
        ArrayList<ChartData> dataSets = new ArrayList<>();
        for (int i = 0; i < dataSets.size(); i++) {

            ChartData dataSet = dataSets.get(i);

            ChartHighlight highlight;
            if (highlighter != null && dataSet instanceof CubicLineDataSet) {

                highlight = highlighter.getHighlight(x, y);
                if (highlight != null) {
                    highlight.dataSetIndex = i;
                    highlightBuffer.add(highlight);
                }
            } else {

                for (int j = 0, dataSetCount = dataSet.getDataSetCount(); j < dataSetCount; j++) {

                    DataSetItem dataSetItem = ((LineDataSetBase<?>) dataSets.get(i)).getDataSetByIndex(j);

                    if (dataSetItem.isVisible()) {

                        List<ChartHighlight> dataSetHighlights = buildHighlights(
                                dataSetItem, j, xVal, BaseDataSet.Rounding.CLOSEST);

                        for (ChartHighlight dataSetHighlight : dataSetHighlights) {
                            dataSetHighlight.dataSetIndex = i;
                            highlightBuffer.add(dataSetHighlight);
                        }
                    }
                }
            }
        }

        return highlightBuffer;
    }
}
