package unnamed;

import com.github.mikephil.charting.data.Entry;

/**
 * Extends the DataSetItem contract with a count of its entries and the colour of its highlight.
 */
public interface EntryCountDataSet<T extends Entry> extends DataSetItem<T> {

    int getEntryCount();

    int getHighlightColor();
}
