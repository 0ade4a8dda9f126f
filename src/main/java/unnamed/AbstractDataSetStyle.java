/*
 * Holds drawing options for a chart data set of Entry points: visibility, value labels, highlight
 * line width and color, fill alpha, a fill drawable, a dash effect and the line width kept in
 * formSize. The constructor sets the defaults, and the overridden getters return the current field
 * values, so a direct write to a public field shows up on the next getter call.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class AbstractDataSetStyle extends ColoredDataSet<com.github.mikephil.charting.data.Entry> implements DataSetBase<com.github.mikephil.charting.data.Entry>, LineDataSet1 {

    public boolean drawValues = true;

    public boolean visible = true;

    public Drawable fillDrawable;

    public float mHighlightWidth = 0.5f;
    public int highlightColor;
    public int fillAlpha;
    public float formSize;

    public DashPathEffect dashPathEffect = null;
    public boolean drawFilled = false;

    public AbstractDataSetStyle(List entries, String label) {
        super(entries, label);

        // Replaces the 0.5 field initializer with 0.5 dp converted to pixels, so the highlight
        // width follows screen density; the initializer runs first and is overwritten here.
        mHighlightWidth = ChartUtils.convertDpToPixel(0.5f);
        highlightColor = Color.rgb(140, 234, 255);
        fillAlpha = 85;
        // formSize starts at a plain 2.5; only setLineWidth passes its value through the
        // dp-to-pixel conversion.
        formSize = 2.5f;
        drawFilled = false;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public float getShapeSize() {
        return formSize;
    }

    @Override
    public boolean isDrawIconsEnabled() {
        return drawFilled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Sets the line width (the form size), clamped to the range 0 to 10 before conversion. */
    public void setLineWidth(float formSize) {
        // For example, setLineWidth(-3) stores dpToPx(0) and setLineWidth(15) stores dpToPx(10).
        if (formSize < 0f) {
            formSize = 0f;
        }
        this.formSize = ChartUtils.convertDpToPixel(formSize > 10 ? 10: formSize);
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightWidth;
    }

    @Override
    public int getShapeColor() {
        return highlightColor;
    }

    @Override
    public int getShapeHoleColor() {
        return fillAlpha;
    }

    @Override
    public Drawable getIcon() {
        return fillDrawable;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

}
