package unnamed;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): what a chart reads of any data set - its
 * entries in x order, their range, and how its values are drawn.
 */
public interface DataSetItem<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(T entry);

    /** The entry at xValue, or the nearest one in the rounding's direction; closestToY picks among equal x. */
    T getEntryForXValue(float xValue, float closestToY, BaseDataSet.Rounding rounding);

    T getEntryForXValue(float xValue, float closestToY);

    List<T> getEntriesForXValue(float xValue);

    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    boolean isVisible();

    boolean isHighlightEnabled();

    void setHighlightEnabled(boolean enabled);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    boolean isDrawIconsEnabled();

    XAxisBase.AxisDependency getAxisDependency();

    ValueFormatterBase getValueFormatter();

    void setValueFormatter(ValueFormatterBase formatter);

    int getValueTextColor(int index);

    void setValueTextColor(int color);

    float getValueTextSize();

    Typeface getValueTypeface();

    void setValueTypeface(Typeface typeface);

    LabelAnchor getIconsOffset();

    int getColor();

    int getColor(int index);

    List<Integer> getColors();
}
