package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Applies a TintInfo to a drawable as a colour filter.
 */
public final class DrawableTintHelper {

    /**
     * The list's colour for the given state, blended with the mode (SRC_IN when none was given); a
     * tint without a list, or with a null list or mode, clears the filter.
     */
    public static void applyTint(Drawable drawable, TintInfo tint, int[] state) {
        // A list that was never set counts as null, which clears the filter.
        ColorStateList list = tint.hasTintList ? tint.tintList : null;
        // A mode that was set but is null clears the filter instead of falling back to SRC_IN.
        PorterDuff.Mode mode = tint.hasTintMode ? tint.tintMode : PorterDuff.Mode.SRC_IN;
        if (list != null && mode != null) {
            // When the state matches no entry, the list's default colour is used.
            drawable.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, list.getDefaultColor()), mode));
        } else {
            drawable.clearColorFilter();
        }
    }
}
