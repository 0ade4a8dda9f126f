package unnamed;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): what every chart axis holds (range, label
 * entries, grid and axis line, zero line, side), read by AxisRenderer, AxisRenderer2 and the
 * charts. The x axis (AxisSettings) and the y axes (YAxisBase) build on it.
 */
public class XAxisBase extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum LabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public boolean drawLabels = true;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public int gridColor = Color.GRAY;
    public float gridLineWidth = 1f;
    public DashPathEffect gridDashPathEffect = null;
    public int axisLineColor = Color.GRAY;
    public float axisLineWidth = 1f;
    public DashPathEffect dashPathEffect = null;
    public List<DefaultBarFormatter> limitLines = new ArrayList<DefaultBarFormatter>();

    /** Label values, computed by RendererBase.computeAxis; entriesReversed are the centred ones. */
    public float[] entries = new float[0];
    public float[] entriesReversed = new float[0];
    public int entryCount;
    public int decimals;
    public int labelCount = 6;
    public boolean centerAxisLabels = false;

    public float axisMinimum;
    public float axisMaximum;
    public float axisRange;
    public boolean customAxisMin;
    public boolean customAxisMax;
    /** Room left above and below the data, in percent of its range. */
    public float spaceTop = 10f;
    public float spaceBottom = 10f;

    public boolean drawZeroLine = false;
    public int zeroLineColor = Color.GRAY;
    public float zeroLineWidth = 1f;
    public AxisDependency axisDependency = AxisDependency.LEFT;
    public LabelPosition labelPosition = LabelPosition.OUTSIDE_CHART;
    public boolean drawFirstLabel = true;
    public boolean drawLastLabel = true;
    public boolean inverted = false;

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
        axisRange = Math.abs(max - axisMinimum);
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
        axisRange = Math.abs(axisMaximum - min);
    }

    /** Sets the range from the data's, unless a bound was set; spaceTop/spaceBottom pad it. */
    public void calculate(float dataMin, float dataMax) {
        float min = customAxisMin ? axisMinimum : dataMin;
        float max = customAxisMax ? axisMaximum : dataMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        float range = Math.abs(max - min);
        axisMinimum = customAxisMin ? min : min - range / 100f * spaceBottom;
        axisMaximum = customAxisMax ? max : max + range / 100f * spaceTop;
        axisRange = Math.abs(axisMaximum - axisMinimum);
    }

    /** True when labels sit between the label values (entriesReversed) rather than on them. */
    public boolean isReversed() {
        // Ignores entryCount; MPAndroidChart reports centred labels only when there are entries.
        return centerAxisLabels;
    }

    public ValueFormatterBase getValueFormatter() {
        // Made once with the decimals of that moment; MPAndroidChart remakes its default formatter
        // whenever decimals changes.
        if (valueFormatter == null) {
            valueFormatter = new DecimalValueFormatter(decimals);
        }
        return valueFormatter;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= entryCount) {
            return "";
        }
        return getValueFormatter().getFormattedValue(entries[index], this);
    }

    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < entryCount; i++) {
            String text = getFormattedLabel(i);
            if (text != null && text.length() > longest.length()) {
                longest = text;
            }
        }
        return longest;
    }
}
