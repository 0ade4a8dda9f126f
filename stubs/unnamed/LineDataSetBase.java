package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): data of a chart with x and y axes (line, bar,
 * scatter), as the renderers and highlighters take it.
 */
public class LineDataSetBase<T extends DataSetItem<? extends Entry>> extends ChartDataBase<T> {

    public LineDataSetBase() {
        super();
    }

    public LineDataSetBase(List<T> dataSets) {
        super(dataSets);
    }
}
