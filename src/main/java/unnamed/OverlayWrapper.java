/*
 * Adapts a View's ViewOverlay to the IOverlay interface, passing drawable adds and removes
 * straight through.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class OverlayWrapper implements IOverlay {
    public final ViewOverlay overlay;

    public OverlayWrapper(View view) {
        super();
        // The overlay is fetched once here and reused for every later call.
        this.overlay = view.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        this.overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        this.overlay.remove(drawable);
    }
}
