package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): one of the chart kinds a combined chart
 * (BarChartStyle) is.
 */
public interface IScatterDataProvider extends ChartDataProvider {
}
