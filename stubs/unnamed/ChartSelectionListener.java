package unnamed;

import com.github.mikephil.charting.data.Entry;

/**
 * Chart stand-in (MPAndroidChart is not served): told when a touch selects a value of a chart or
 * clears the selection.
 */
public interface ChartSelectionListener {

    void onValueSelected(Entry entry, ChartHighlight highlight);

    void onNothingSelected();
}
