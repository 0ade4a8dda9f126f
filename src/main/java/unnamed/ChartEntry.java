package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A single chart value with optional attached data and icon.
 */
public abstract class ChartEntry
{
    /**
     * The y-value of this entry.
     */
    public float value = 0f;

    /**
     * optional spot for additional data this Entry represents
     */
    public Object data = null;

    /**
     * optional icon image
     */
    public Drawable icon = null;

    /**
     * Returns the value of this Entry object.
     */
    public float getValue() {
        return value;
    }

    /**
     * @param value the y value
     */
    public ChartEntry(float value)
    {
        super();
        // Only value is set here; data and icon keep their null defaults.
        this.value = value;
    }

    /**
     * @param value    y value
     * @param icon     icon image
     */
    public ChartEntry(float value, Drawable icon) {
        this(value);
        this.icon = icon;
    }

    /**
     * Leaves value at 0f and data and icon null.
     */
    public ChartEntry() {}
}
