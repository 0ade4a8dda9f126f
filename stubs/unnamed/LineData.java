package unnamed;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): the data of a LineChart.
 */
public class LineData extends LineDataSetBase<LineDataSetInterface> {

    public LineData(List<LineDataSetInterface> dataSets) {
        super(dataSets);
    }
}
