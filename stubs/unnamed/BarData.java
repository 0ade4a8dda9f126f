package unnamed;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): the data of a BarChart.
 */
public class BarData extends LineDataSetBase<IBarDataSet> {

    /** Width of a bar in x units. */
    public float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }
}
