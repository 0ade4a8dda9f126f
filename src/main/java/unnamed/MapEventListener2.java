/*
 * Reacts to osmdroid map movement by rescheduling the activity's map work: scrolls debounce the
 * activity's map runnable, while zooms clear the overlays, flag the map as loading and debounce a
 * handler message.
 */
package unnamed;

import com.rennobex.EngineHomeActivity;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class MapEventListener2 implements MapListener {

    public final EngineHomeActivity activity;

    public MapEventListener2(EngineHomeActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        // Removing before posting restarts the delay, so a burst of scroll events runs the
        // runnable once, 1500 ms after the last scroll.
        activity.handler.removeCallbacks(activity.mapRunnable);
        activity.handler.postDelayed(activity.mapRunnable, 1500);
        return true;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        activity.mapView.getOverlays().clear();
        activity.mapLoading = true;
        // The same debounce for zooms: any pending message 0 is dropped and a new one is queued
        // 1000 ms out.
        activity.mapHandler.removeMessages(0);
        activity.mapHandler.sendEmptyMessageDelayed(0, 1000);
        return false;
    }
}
