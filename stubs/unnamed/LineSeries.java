package unnamed;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): a line data set, drawn by LineChartRenderer as
 * straight or cubic segments, optionally filled below and with a circle on each point. The
 * styling it shares with other sets comes from AbstractDataSetStyle.
 */
public class LineSeries extends AbstractDataSetStyle implements LineDataSetInterface {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    public Mode mode = Mode.LINEAR;
    /** How far a cubic segment's control points reach towards its neighbours, 0.05 to 1. */
    public float cubicIntensity = 0.2f;
    public boolean drawCircles = true;
    public float circleRadius = ChartTextUtils.convertDpToPixel(4f);
    public List<Integer> circleColors = new ArrayList<Integer>();
    public int fillColor = Color.rgb(140, 234, 255);
    public FillFormatter fillFormatter;
    /** Whether a highlighted value gets its highlight lines. */
    public boolean drawHighlight = true;

    public LineSeries(List<Entry> entries, String label) {
        super(entries, label);
        circleColors.add(Color.rgb(140, 234, 255));
    }

    public void setCircleColor(int color) {
        circleColors.clear();
        circleColors.add(color);
    }

    /** Radius in dp. */
    public void setCircleRadius(float radius) {
        // No lower bound here; MPAndroidChart ignores radii below 1 dp.
        circleRadius = ChartTextUtils.convertDpToPixel(radius);
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public boolean isDrawCircles() {
        return drawCircles;
    }

    @Override
    public float getLineWidth() {
        // Gives formSize, unlike MPAndroidChart, which keeps a separate line width.
        return formSize;
    }

    @Override
    public boolean isDashed() {
        return dashPathEffect != null;
    }

    @Override
    public float getFillAlpha() {
        return fillAlpha;
    }

    @Override
    public FillFormatter getFormatter() {
        return fillFormatter;
    }

    @Override
    public int getCircleColor() {
        return circleColors.get(0);
    }

    @Override
    public int getCircleColorCount() {
        return circleColors.size();
    }

    @Override
    public boolean isShapeFilled() {
        return drawFilled;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public int getHighlightColor() {
        return highlightColor;
    }

    @Override
    public DashPathEffect getHighlightPathEffect() {
        return null;
    }

    @Override
    public boolean isVerticalHighlightEnabled() {
        return drawHighlight;
    }

    @Override
    public boolean isHorizontalHighlightEnabled() {
        return drawHighlight;
    }
}
