package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Drawables drawn over a view.
 */
public interface IOverlay {
    /**
     * Adds a drawable to those drawn; remove takes it off again.
     */
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
