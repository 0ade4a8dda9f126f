package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A tint to apply to a drawable: a colour list and a blending mode, each with a flag that says it
 * was given (a given null list or mode still counts).
 */
public class TintInfo {
    /**
     * Before anything is set, the list and mode are null and both flags are false.
     */
    public ColorStateList tintList;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;
}
