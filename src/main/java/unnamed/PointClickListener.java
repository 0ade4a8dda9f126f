package unnamed;

import com.rennobex.hd.R;
import com.rennobex.model.ContourMarkers;

import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay;

/**
 * Opens the info window (depth profile) of the contour group whose depth label was tapped.
 */
public class PointClickListener implements SimpleFastPointOverlay.OnClickListener {

    public final ContourMarkers markers;

    public PointClickListener(ContourMarkers markers) {
        this.markers = markers;
    }

    @Override
    public void onClick(SimpleFastPointOverlay.PointAdapter points, Integer point) {
        // The overlay's points must be ShapeLable objects, or the cast throws ClassCastException.
        ContourMarkers.ShapeLable label = (ContourMarkers.ShapeLable) points.get(point);
        // The window shows the label's whole shape group, not just the label.
        markers.new ContourInfoWindow(R.layout.contour_info_window, markers.mapView, label.shape, null).open(label, label, 0, 0);
    }
}
