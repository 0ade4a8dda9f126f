package unnamed;

import com.rennobex.DriverMonitorActivity;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * The driver monitor's map listener: a scroll redraws the map at its new centre once it has been
 * still for 3 seconds; a zoom drops the overlays, shows the zoom and has them rebuilt a second
 * after the last zoom.
 */
public class MapScrollListener implements MapListener {
    public final DriverMonitorActivity activity;

    public MapScrollListener(DriverMonitorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent e) {
        // Without a current point the scroll is ignored and no redraw is scheduled.
        if (activity.currentPoint == null) return false;
        // Removing the pending update first leaves one update for a burst of scroll events, run 3
        // seconds after the last.
        activity.handler.removeCallbacks(activity.centerUpdater);
        activity.handler.postDelayed(activity.centerUpdater, 3000L);
        return true;
    }

    @Override
    public boolean onZoom(ZoomEvent e) {
        activity.mapView.getOverlays().clear();
        activity.loading = true;
        activity.zoomView.setText("Zoom: " + (int) activity.mapView.getZoomLevelDouble() + "(" + (int) activity.mapView.getMaxZoomLevel() + ")");
        // Dropping the queued message 0 restarts the 1-second wait, so a burst of zooms rebuilds
        // the overlays once.
        activity.refreshHandler.removeMessages(0);
        activity.refreshHandler.sendEmptyMessageDelayed(0, 1000L);
        return false;
    }
}
