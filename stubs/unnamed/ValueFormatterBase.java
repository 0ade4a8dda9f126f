package unnamed;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Chart stand-in (MPAndroidChart is not served): turns values into label text. Subclasses
 * override getFormattedValue(float); the axis and bar forms fall back to it.
 */
public class ValueFormatterBase {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** Label of an axis value. */
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getBarLabel(BarEntry entry) {
        return getFormattedValue(entry.value);
    }

    /** Label of one segment of a stacked bar. */
    public String getBarStackedLabel(float value, BarEntry entry) {
        return getFormattedValue(value);
    }
}
