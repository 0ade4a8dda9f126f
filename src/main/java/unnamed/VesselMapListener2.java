/*
 * On each zoom, clears the activity's map overlays, marks a refresh as pending, shows the current
 * and maximum zoom levels, and schedules message 0 on the activity's refresh handler one second
 * later. Scrolling is ignored.
 */
package unnamed;

import com.rennobex.VesselMonitorActivity;

import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class VesselMapListener2 implements org.osmdroid.events.MapListener {
    public final VesselMonitorActivity activity;

    public VesselMapListener2(VesselMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        activity.mapView.getOverlays().clear();
        activity.refreshPending = true;
        UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom: ")
                .append((int) activity.mapView.getZoomLevelDouble())
                .append("("), (int) activity.mapView.getMaxZoomLevel(), ")", activity.zoomView);
        // Removing the pending message first means a quick run of zooms produces one refresh, one
        // second after the last zoom.
        activity.refreshHandler.removeMessages(0);
        activity.refreshHandler.sendEmptyMessageDelayed(0, 1000);
        return false;
    }
}
