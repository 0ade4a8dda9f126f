package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a chart of lines, as a FillFormatter is given it.
 */
public interface ChartData2 extends ChartDataProvider {
}
