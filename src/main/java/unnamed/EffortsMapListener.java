/*
 * Map listener for the efforts screen. Scroll events are consumed and do nothing else. Each zoom
 * clears all map overlays, sets the activity's skipRecenter flag, refreshes the zoom label, and
 * restarts a one-second delayed message 0, so a burst of zooms produces a single message.
 */
package unnamed;

import com.rennobex.FishTrackerApplication;
import com.rennobex.FishingEffortsActivity;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class EffortsMapListener implements MapListener {
    public final FishingEffortsActivity activity;

    public EffortsMapListener(FishingEffortsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        return true;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        activity.mapView.getOverlays().clear();
        this.activity.skipRecenter = true;
        // The label shows FishTrackerApplication.defaultZoom followed by the map's max zoom in
        // parentheses, for example "Zoom: 12(19)".
        activity.zoomView.setText(UiUtils.newStringBuilder("Zoom: ").append(FishTrackerApplication.defaultZoom).append("(").append(this.activity.mapView.getMaxZoomLevel()).append(")").toString());
        // Removing the pending message first means only the last zoom within a second leads to a
        // message being handled.
        this.activity.messageHandler.removeMessages(0);
        this.activity.messageHandler.sendEmptyMessageDelayed(0, 1000L);
        return false;
    }
}
