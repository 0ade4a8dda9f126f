package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): chart data under the name the track screens use.
 */
public class ChartDataBase<T extends DataSetItem<? extends Entry>> extends ChartData<T> {

    public ChartDataBase() {
        super();
    }

    public ChartDataBase(List<T> dataSets) {
        super(dataSets);
    }
}
