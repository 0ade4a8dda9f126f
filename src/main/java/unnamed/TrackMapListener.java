/*
 * Map listener for TrackMapFragment2 that ignores scrolls. On zoom it clears the overlays, records
 * and displays the new zoom, and schedules a delayed update.
 */
package unnamed;

import android.widget.TextView;

import com.rennobex.FishTrackerApplication;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class TrackMapListener implements MapListener {
    public final TrackMapFragment2 owner;

    public TrackMapListener(TrackMapFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        if (owner.currentLocation != null && owner.depthMarkers.updating) {
        }

        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        owner.mapView.getOverlays().clear();
        owner.skipUpdate = true;

        // The zoom level is truncated, so 12.7 is stored as 12, and it becomes the app-wide
        // default.
        FishTrackerApplication.defaultZoom = (int) event.getZoomLevel();
        TextView txtZoom = owner.zoomText;
        UiUtils.appendAndSetView(UiUtils.newStringBuilder("").append(FishTrackerApplication.defaultZoom).append("\n("), (int) owner.mapView.getMaxZoomLevel(), ")", txtZoom);

        owner.updateHandler.removeMessages(0);
        // Removing pending message 0 first means a burst of zooms yields one message, sent one
        // second after the last.
        owner.updateHandler.sendEmptyMessageDelayed(0, 1000);

        return false;
    }
}
