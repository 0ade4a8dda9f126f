package unnamed;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): LineChart data under the name the track screens
 * use.
 */
public class LineChartData extends LineData {

    public LineChartData(List<LineDataSetInterface> dataSets) {
        super(dataSets);
    }
}
