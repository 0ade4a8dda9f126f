package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Abstract base class holding the text styling settings.
 */
public abstract class TextStyle {
    public boolean enabled = true;
    public float xOffset = 5f;
    public float yOffset = 5f;
    public Typeface typeface = null;
    /**
     * The default is 10 dp, already converted, so textSize always holds pixels rather than dp.
     */
    public float textSize = ChartTextUtils.convertDpToPixel(10f);
    public int color = Color.BLACK;

    /** sets the size of the textlabels in dp (density-independent pixels), minimum 6, maximum 24 */
    public void setTextSize(float size) {
        // The requested size is clamped to 6..24 dp before conversion, so setTextSize(30) stores
        // the pixel value of 24 dp and setTextSize(2) that of 6 dp.
        if (size > 24f)
            size = 24f;
        if (size < 6f)
            size = 6f;

        textSize = ChartTextUtils.convertDpToPixel(size);
    }
}
