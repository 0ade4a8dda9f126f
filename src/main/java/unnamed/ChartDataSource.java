/*
 * Entry data set that also supplies its maximum y and a transformer.
 */
package unnamed;

import com.github.mikephil.charting.data.Entry;

public interface ChartDataSource extends DataSet<Entry> {
    float getYMax();

    HighlightRenderer getTransformer();
}
