package unnamed;

import android.graphics.Paint;

public class ChartDescription extends TextStyle {
    /**
     * This is the text that will be displayed as a description
     * of the chart.
     */
    public String descriptionText = "Description Label";

    /**
     * Alignment of the chart description text.
     */
    public Paint.Align descriptionAlign = Paint.Align.RIGHT;

    public ChartDescription() {
        // Set after super(), so it overrides any text size that TextStyle initialised.
        textSize = ChartUtils.convertDpToPixel(8f);
    }
}
