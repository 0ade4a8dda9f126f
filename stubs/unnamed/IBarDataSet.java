package unnamed;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Chart stand-in (MPAndroidChart is not served): a data set of bars, plain or stacked.
 */
public interface IBarDataSet extends EntryCountDataSet<BarEntry> {

    boolean isStacked();

    int getStackSize();

    int getBarBorderColor();

    float getBarBorderWidth();

    String[] getStackLabels();
}
