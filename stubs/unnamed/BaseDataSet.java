package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): a labelled list of entries in x order, with its
 * value range, colours and value text settings.
 */
public abstract class BaseDataSet<T extends Entry> implements DataSetItem<T> {

    /** Which entry to take when none lies exactly at the asked x. */
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    public List<T> entries;
    public String label;
    public List<Integer> colors = new ArrayList<Integer>();
    public List<Integer> valueColors = new ArrayList<Integer>();
    public XAxisBase.AxisDependency axisDependency = XAxisBase.AxisDependency.LEFT;
    public boolean highlightEnabled = true;
    public ValueFormatterBase valueFormatter;
    public Typeface valueTypeface;
    public float valueTextSize = ChartTextUtils.convertDpToPixel(9f);
    public LabelAnchor iconsOffset = new LabelAnchor(0f, 0f);
    public float xMin;
    public float xMax;
    public float yMin;
    public float yMax;

    public BaseDataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        valueColors.add(Color.BLACK);
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getValue());
            yMax = Math.max(yMax, e.getValue());
        }
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        // An index out of range gives null in this stub, whereas MPAndroidChart's DataSet reads
        // the list directly and throws IndexOutOfBoundsException.
        return index < 0 || index >= entries.size() ? null : entries.get(index);
    }

    @Override
    public int getEntryIndex(T entry) {
        return entries.indexOf(entry);
    }

    /** Index of the entry for xValue (see getEntryForXValue), -1 when there are none. */
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        int n = entries.size();
        if (n == 0) {
            return -1;
        }
        // first entry at or right of xValue
        int lo = 0;
        int hi = n;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (entries.get(mid).getX() < xValue) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        int index;
        if (lo == n) {
            index = n - 1;
        } else if (lo == 0 || entries.get(lo).getX() == xValue || rounding == Rounding.UP) {
            index = lo;
        } else if (rounding == Rounding.DOWN) {
            index = lo - 1;
        } else {
            index = xValue - entries.get(lo - 1).getX() <= entries.get(lo).getX() - xValue ? lo - 1 : lo;
        }
        if (!Float.isNaN(closestToY)) {
            // among the entries sharing this x, the one nearest closestToY
            float x = entries.get(index).getX();
            int first = index;
            while (first > 0 && entries.get(first - 1).getX() == x) {
                first--;
            }
            index = first;
            for (int i = first + 1; i < n && entries.get(i).getX() == x; i++) {
                if (Math.abs(entries.get(i).getValue() - closestToY) < Math.abs(entries.get(index).getValue() - closestToY)) {
                    index = i;
                }
            }
        }
        return index;
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY, Rounding rounding) {
        int index = getEntryIndex(xValue, closestToY, rounding);
        return index < 0 ? null : entries.get(index);
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        return getEntryForXValue(xValue, closestToY, Rounding.CLOSEST);
    }

    @Override
    public List<T> getEntriesForXValue(float xValue) {
        List<T> found = new ArrayList<T>();
        int index = getEntryIndex(xValue, Float.NaN, Rounding.CLOSEST);
        if (index < 0 || entries.get(index).getX() != xValue) {
            return found;
        }
        while (index > 0 && entries.get(index - 1).getX() == xValue) {
            index--;
        }
        for (int i = index; i < entries.size() && entries.get(i).getX() == xValue; i++) {
            found.add(entries.get(i));
        }
        return found;
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    @Override
    public XAxisBase.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    @Override
    public ValueFormatterBase getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new DefaultValueFormatter();
        }
        return valueFormatter;
    }

    @Override
    public void setValueFormatter(ValueFormatterBase formatter) {
        // Null is stored in this stub, so getValueFormatter then hands out a new
        // DefaultValueFormatter. MPAndroidChart ignores a null formatter and keeps the one it had.
        valueFormatter = formatter;
    }

    @Override
    public int getValueTextColor(int index) {
        return valueColors.get(index % valueColors.size());
    }

    @Override
    public void setValueTextColor(int color) {
        valueColors.clear();
        valueColors.add(color);
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    @Override
    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    @Override
    public LabelAnchor getIconsOffset() {
        return iconsOffset;
    }

    @Override
    public int getColor() {
        return colors.get(0);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    /** One colour for the whole set. */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }
}
