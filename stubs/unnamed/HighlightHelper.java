package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): highlights the bar nearest a touch.
 */
public class HighlightHelper extends ChartHighlighter<IBarChartDataProvider> {

    public HighlightHelper(IBarChartDataProvider chart) {
        super(chart);
    }
}
