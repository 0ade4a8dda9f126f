package unnamed;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

/**
 * Line-specific accessors that a line data set exposes on top of DataSetBase.
 */
public interface LineDataSetInterface extends DataSetBase<Entry> {

    /**
     * Returns the circle radius.
     *
     * @return circle size
     */
    float getCircleRadius();

    /**
     * Returns true if drawing circles for this DataSet is enabled, false if not.
     *
     * @return drawing circles enabled state
     */
    boolean isDrawCircles();

    /**
     * Returns the stroke-width of the drawn line
     *
     * @return stroke width
     */
    float getLineWidth();

    /**
     * Returns true if the drawn lines should be dashed.
     *
     * @return dashed enabled state
     */
    boolean isDashed();

    /**
     * Returns the fill alpha.
     *
     * @return fill alpha
     */
    float getFillAlpha();

    /**
     * Returns the FillFormatter that provides the fill positions for the DataSet.
     */
    FillFormatter getFormatter();

    /**
     * Returns the DashPathEffect that is used for dashed lines.
     *
     * @return dash path effect
     */
    DashPathEffect getDashPathEffect();

    /**
     * Returns the color at the given index.
     * @param index index of the color
     * @return color
     */
    int getColor(int index);

    /**
     * Returns the axis dependency that this DataSet uses
     *
     * @return axis dependency
     */
    XAxisBase.AxisDependency getAxisDependency();

    /**
     * Returns the circle color.
     *
     * @return circle color
     */
    int getCircleColor();

    /**
     * Returns the number of circle colors.
     *
     * @return number of circle colors
     */
    int getCircleColorCount();

    /**
     * Returns true if the DataSet is drawn on screen, false if not.
     * @return true if visible, false if not
     */
    boolean isVisible();
}
