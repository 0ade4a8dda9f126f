package unnamed;

import com.github.mikephil.charting.data.BubbleEntry;

/**
 * This interface holds all the methods needed for styling/customizing a bubble data set.
 *
 */
public interface BubbleSeries extends EntryCountDataSet<BubbleEntry> {

    /**
     * Bubble-specific styling accessors, added to those of EntryCountDataSet.
     */
    float getMaxSize();

    float getBubbleScale();

    boolean isHighlightEnabled();
}
