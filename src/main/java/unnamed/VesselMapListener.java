/*
 * Reacts to map scrolls and zooms in the vessel monitor. Scrolls delay the activity's
 * centerUpdater until 3 seconds after the last scroll. Zooms clear every overlay, update the zoom
 * label, and delay message 0 on updateHandler until 1 second after the last zoom.
 */
package unnamed;

import com.rennobex.BoatOwnerVesselMonitorActivity;
import com.rennobex.FishTrackerApplication;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class VesselMapListener implements MapListener {
    public final BoatOwnerVesselMonitorActivity activity;
    public VesselMapListener(BoatOwnerVesselMonitorActivity act) {
        activity = (act);
    }

    public boolean onScroll(ScrollEvent e) {
        // With no map centre set, scrolling schedules nothing.
        if (activity.mapCenter == null) return false;

        // Removing the pending callback before posting again means a series of scrolls runs
        // centerUpdater only once.
        activity.handler.removeCallbacks(activity.centerUpdater);
        activity.handler.postDelayed(activity.centerUpdater, 3000L);
        return true;
    }

    public boolean onZoom(ZoomEvent e) {
        activity.mapView.getOverlays().clear();
        // The flag tells the activity that the overlays were removed.
        activity.overlaysCleared = true;
        activity.zoomView.setText(UiUtils.newStringBuilder("Zoom: ").append(FishTrackerApplication.defaultZoom).append("(").append(activity.mapView.getMaxZoomLevel()).append(")").toString());
        // restart the delayed update message
        activity.updateHandler.removeMessages(0);
        // The same debounce as for scrolling: a pending message 0 is dropped and sent again 1
        // second later.
        activity.updateHandler.sendEmptyMessageDelayed(0, 1000L);
        return false;
    }
}
