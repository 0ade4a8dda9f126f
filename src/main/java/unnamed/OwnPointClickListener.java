package unnamed;

import com.rennobex.hd.R;
import com.rennobex.model.DepthMarkers;

import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;

/**
 * Opens the info window of the user's own depth point that was tapped, where it can be deleted.
 */
public class OwnPointClickListener implements SimpleFastPointOverlay.OnClickListener {

    public final DepthMarkers markers;

    public OwnPointClickListener(DepthMarkers markers) {
        this.markers = markers;
    }

    @Override
    public void onClick(SimpleFastPointOverlay.PointAdapter points, Integer point) {
        // The overlay's points must be DepthLabel objects, or the cast throws ClassCastException.
        DepthMarkers.DepthLabel label = (DepthMarkers.DepthLabel) points.get(point);
        // The label serves as both the window's object and its position, with no pixel offset.
        markers.new DepthInfoWindow(R.layout.depth_info_window, markers.mapView, label).open(label, label, 0, 0);
    }
}
