package unnamed;

import android.graphics.DashPathEffect;

/**
 * One legend item; the defaults mark unset values.
 */
public class LegendEntry {
    public LegendEntry() {

    }

    /**
     * @param label the label string to represent the Legend entry
     * @param form the form to draw for this entry
     * @param formSize the form size to draw for this entry
     * @param formLineWidth the line width to draw for this entry
     * @param dashPathEffect the line dash path effect to draw for this entry
     * @param formColor color for the legend entry
     */
    public LegendEntry(String label, LegendForms.LegendForm form, float formSize, float formLineWidth, DashPathEffect dashPathEffect, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.dashPathEffect = dashPathEffect;
        this.formColor = formColor;
    }

    /**
     * The label string to represent the Legend entry
     */
    public String label;

    /**
     * The form to draw for this entry
     */
    public LegendForms.LegendForm form = LegendForms.LegendForm.DEFAULT;

    /**
     * The size of the form
     */
    public float formSize = Float.NaN;

    /**
     * Line width of the form
     */
    public float formLineWidth = Float.NaN;

    /**
     * Line dash path effect of the form
     */
    public DashPathEffect dashPathEffect = null;

    /**
     * The color for drawing the form (defaults to 0x112233)
     */
    public int formColor = 1122867;
}
