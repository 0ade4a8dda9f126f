package unnamed;

import android.content.Context;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DefaultOverlayManager;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * The overlay manager of a map screen: osmdroid's own, over a tiles overlay of the map's tile
 * provider.
 */
public class MapOverlayManager extends DefaultOverlayManager {

    public MapOverlayManager(TilesOverlay tilesOverlay) {
        super(tilesOverlay);
    }

    public static MapOverlayManager create(MapView mapView, Context context) {
        // osmdroid draws the tiles overlay beneath the overlays in the list, so the map tiles stay
        // under everything added later.
        return new MapOverlayManager(new TilesOverlay(mapView.getTileProvider(), context));
    }
}
