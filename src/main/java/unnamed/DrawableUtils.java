package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Drawable helpers of the image view tint (appcompat keeps its fixDrawable package-private).
 */
public final class DrawableUtils {

    /**
     * On API 21 a VectorDrawable only shows a new tint after its state changes, so its state is
     * changed and set back; elsewhere the drawable is left as it is.
     */
    public static void fixDrawable(Drawable drawable) {
        // Matched by exact class name, so subclasses and other vector drawable classes are left
        // alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                && "android.graphics.drawable.VectorDrawable".equals(drawable.getClass().getName())) {
            int[] state = drawable.getState();
            // Any state different from the current one will do: an empty state becomes checked,
            // any other becomes empty.
            drawable.setState(state.length == 0 ? new int[]{android.R.attr.state_checked} : new int[0]);
            // Restoring the state leaves the drawable as it was, now showing the new tint.
            drawable.setState(state);
        }
    }

    /**
     * The blending mode of a tintMode attribute value, or defaultMode for an unknown value.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        return androidx.appcompat.widget.DrawableUtils.parseTintMode(value, defaultMode);
    }
}
