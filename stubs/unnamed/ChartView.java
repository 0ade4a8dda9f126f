package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a chart of scattered shapes, as
 * ScatterChartRenderer draws it.
 */
public interface ChartView extends ChartDataProvider {

    @Override
    LineDataSetBase<ChartDataSource> getData();
}
