package unnamed;

/**
 * A data set of Entry items that adds nothing beyond DataSetBase.
 */
public abstract class ChartDataSet implements DataSetBase<com.github.mikephil.charting.data.Entry> {

    public ChartDataSet() {
        super();
    }
}
