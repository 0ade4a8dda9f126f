package unnamed;

import android.view.View;

import org.osmdroid.views.MapView;

/**
 * The map screen's panel for cyclone data: it holds the screen's root view, its map and the
 * listener that hears colour picks made on the panel.
 */
public class CyclonePanel {

    /**
     * Hears a colour chosen on the panel.
     */
    public interface ColorPickerListener {
    }

    public final View rootView;
    public final MapView mapView;
    public final ColorPickerListener listener;

    /**
     * Keeps the three references as given; none of them is checked for null.
     */
    public CyclonePanel(View rootView, MapView mapView, ColorPickerListener listener) {
        this.rootView = rootView;
        this.mapView = mapView;
        this.listener = listener;
    }
}
