package unnamed;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): the data sets a chart shows, with their joint x
 * and y ranges (per y axis side).
 */
public class ChartData<T extends DataSetItem<? extends Entry>> {

    public List<T> dataSets;
    public float yMax = -Float.MAX_VALUE;
    public float yMin = Float.MAX_VALUE;
    public float xMax = -Float.MAX_VALUE;
    public float xMin = Float.MAX_VALUE;
    public float leftAxisMax = -Float.MAX_VALUE;
    public float leftAxisMin = Float.MAX_VALUE;
    public float rightAxisMax = -Float.MAX_VALUE;
    public float rightAxisMin = Float.MAX_VALUE;

    public ChartData() {
        dataSets = new ArrayList<T>();
    }

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        calcMinMax();
    }

    public void calcMinMax() {
        yMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;
        leftAxisMax = -Float.MAX_VALUE;
        leftAxisMin = Float.MAX_VALUE;
        rightAxisMax = -Float.MAX_VALUE;
        rightAxisMin = Float.MAX_VALUE;
        for (T set : dataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            set.calcMinMax();
            yMax = Math.max(yMax, set.getYMax());
            yMin = Math.min(yMin, set.getYMin());
            xMax = Math.max(xMax, set.getXMax());
            xMin = Math.min(xMin, set.getXMin());
            if (set.getAxisDependency() == XAxisBase.AxisDependency.LEFT) {
                leftAxisMax = Math.max(leftAxisMax, set.getYMax());
                leftAxisMin = Math.min(leftAxisMin, set.getYMin());
            } else {
                rightAxisMax = Math.max(rightAxisMax, set.getYMax());
                rightAxisMin = Math.min(rightAxisMin, set.getYMin());
            }
        }
    }

    public void onDataChanged() {
        calcMinMax();
    }

    /** Range of the sets on one side; a side without sets takes the other side's. */
    public float getYMin(XAxisBase.AxisDependency side) {
        float left = leftAxisMin == Float.MAX_VALUE ? rightAxisMin : leftAxisMin;
        float right = rightAxisMin == Float.MAX_VALUE ? leftAxisMin : rightAxisMin;
        return side == XAxisBase.AxisDependency.LEFT ? left : right;
    }

    public float getYMax(XAxisBase.AxisDependency side) {
        float left = leftAxisMax == -Float.MAX_VALUE ? rightAxisMax : leftAxisMax;
        float right = rightAxisMax == -Float.MAX_VALUE ? leftAxisMax : rightAxisMax;
        return side == XAxisBase.AxisDependency.LEFT ? left : right;
    }

    public int getDataSetCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets == null || index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** Number of entries of all sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The set with the most entries. */
    public T getMaxEntryCountSet() {
        T most = null;
        for (T set : dataSets) {
            if (most == null || set.getEntryCount() > most.getEntryCount()) {
                most = set;
            }
        }
        return most;
    }

    /** The entry a highlight points at: its set's entry at its x, and at its y when it has one. */
    public Entry getEntryForHighlight(ChartHighlight highlight) {
        T set = getDataSetByIndex(highlight.dataSetIndex);
        if (set == null) {
            return null;
        }
        for (Entry e : set.getEntriesForXValue(highlight.x)) {
            if (e.getValue() == highlight.y || Float.isNaN(highlight.y)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Null is passed on to each set in this stub, whereas MPAndroidChart's ChartData returns
     * unchanged on a null formatter.
     */
    public void setValueFormatter(ValueFormatterBase formatter) {
        for (T set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** Value text colour of every set. */
    public void setValueTextColor(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    /** Value text typeface of every set. */
    public void setValueTypeface(Typeface typeface) {
        for (T set : dataSets) {
            set.setValueTypeface(typeface);
        }
    }

    /**
     * This stub gives true as soon as any set allows highlighting, and false when there are no
     * sets. MPAndroidChart's ChartData gives true only when every set allows it, so it gives true
     * when there are none.
     */
    public boolean isHighlightEnabled() {
        for (T set : dataSets) {
            if (set.isHighlightEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : dataSets) {
            set.setHighlightEnabled(enabled);
        }
    }
}
