package unnamed;

import com.github.mikephil.charting.data.Entry;

/**
 * Extends the EntryDataSet contract with a count of its entries.
 */
public interface EntryCountDataSet<T extends Entry> extends EntryDataSet<T> {

    int getEntryCount();
}
