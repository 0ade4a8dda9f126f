package unnamed;

import android.graphics.Color;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): a bar data set. A stacked entry gives one bar segment per value.
 */
public class BarDataSet extends ColoredDataSet<BarEntry> implements IBarDataSet {

    /** Draw the value labels. */
    public boolean drawValues = true;
    /** Draw the entries' icons. */
    public boolean drawIcons = true;
    /** Border width of each bar in dp, 0 for none. */
    public float barBorderWidth = 0f;
    /** Labels of the stack segments, for the legend. */
    public String[] stackLabels = {"Stack"};
    public boolean visible = true;
    public int barBorderColor = Color.BLACK;
    public int stackSize = 1;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
        for (BarEntry e : entries) {
            if (e.yVals != null) {
                stackSize = Math.max(stackSize, e.yVals.length);
            }
        }
    }

    /** Colours of the bars, or of the stack segments in order. */
    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    @Override
    public void calcMinMax() {
        super.calcMinMax();
        // a stack reaches down to its negative sum and up to its positive one
        for (BarEntry e : entries) {
            if (e.yVals != null) {
                yMin = Math.min(yMin, -e.negativeSum);
                yMax = Math.max(yMax, e.value + e.negativeSum);
            }
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    @Override
    public boolean isStacked() {
        return stackSize > 1;
    }

    @Override
    public int getStackSize() {
        return stackSize;
    }

    @Override
    public int getBarBorderColor() {
        return barBorderColor;
    }

    @Override
    public float getBarBorderWidth() {
        return barBorderWidth;
    }

    @Override
    public String[] getStackLabels() {
        return stackLabels;
    }
}
