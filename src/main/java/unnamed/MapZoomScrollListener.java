/*
 * Map listener that holds back map refreshes until the user pauses scrolling or zooming.
 */
package unnamed;

import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.LiveMapActivity;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class MapZoomScrollListener implements MapListener {
    public final LiveMapActivity activity;

    public MapZoomScrollListener(LiveMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        // Removing and then reposting debounces the refresh: a burst of scrolls runs refreshTask
        // once, 1.5 s after the last scroll.
        this.activity.handler.removeCallbacks(this.activity.refreshTask);
        this.activity.handler.postDelayed(this.activity.refreshTask, 1500L);
        return true;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        // Overlays are cleared at once and refreshing is set. The label is rewritten as Zoom:
        // followed by defaultZoom and the map's maximum zoom in parentheses. Message 0 is then
        // rescheduled 1 s later, so rapid zooms produce a single refresh message.
        this.activity.mapView.getOverlays().clear();
        this.activity.refreshing = true;
        TextView zoomView = this.activity.zoomView;
        UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom: ").append(FishTrackerApplication.defaultZoom).append("("), (int) this.activity.mapView.getMaxZoomLevel(), ")", zoomView);
        this.activity.refreshHandler.removeMessages(0);
        this.activity.refreshHandler.sendEmptyMessageDelayed(0, 1000L);
        return false;
    }
}
