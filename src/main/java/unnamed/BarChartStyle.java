package unnamed;

/**
 * Combines several chart provider interfaces. getCombinedData returns a LineDataSetProvider.
 */
public interface BarChartStyle extends ChartData2, IBarChartDataProvider, ILineChartDataProvider, IScatterDataProvider, ChartView {
    LineDataSetProvider getCombinedData();
}
