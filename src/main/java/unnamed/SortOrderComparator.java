package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by their Integer values, ascending or descending per the flag, by swapping
 * which operand is compared.
 */
public final class SortOrderComparator implements Comparator {

    public final boolean ascending;

    public SortOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        Map.Entry object = (Map.Entry) obj;
        Map.Entry object22 = (Map.Entry) obj2;
        // Both values must be non-null Integers, or the cast or compareTo throws.
        return !this.ascending ? ((Integer) object22.getValue()).compareTo((Integer) object.getValue()) : ((Integer) object.getValue()).compareTo((Integer) object22.getValue());
    }
}
