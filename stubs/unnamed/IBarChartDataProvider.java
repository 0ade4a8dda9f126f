package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a chart of bars, as the bar renderers and
 * highlighters take it.
 */
public interface IBarChartDataProvider extends ChartDataProvider {

    BarData getBarData();

    /** Values above the bars' ends rather than inside them. */
    boolean isDrawValueAboveBar();

    boolean isDrawBarShadowEnabled();
}
