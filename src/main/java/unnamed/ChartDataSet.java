package unnamed;

/**
 * A concrete data set of DataEntry items that adds nothing beyond DataSetBase.
 */
public class ChartDataSet extends DataSetBase<DataEntry> {

    public ChartDataSet() {
        super();
    }
}
