/*
 * Map listener for PfzActivity that postpones the activity's update task while the user scrolls
 * and resets the map when the zoom changes.
 */
package unnamed;

import android.widget.TextView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.PfzActivity;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public class PfzMapListener implements MapListener {
    public final PfzActivity activity;

    public PfzMapListener(PfzActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        // Removing before reposting leaves one pending run, 1.5 s after the last scroll: events at
        // 0 and 1000 ms run it at 2500 ms.
        activity.handler.removeCallbacks(activity.updateTask);
        activity.handler.postDelayed(activity.updateTask, 1500);
        return true;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        activity.mapView.getOverlays().clear();
        activity.busy = true;

        TextView txt = activity.zoomView;
        // The label uses the stored default zoom rather than this event's level.
        UiUtils.appendAndSetView(UiUtils.newStringBuilder("Zoom\n").append(FishTrackerApplication.defaultZoom).append("("), (int) activity.mapView.getMaxZoomLevel(), ")", txt);

        // Restarts the one-second wait for message 0, so rapid zooms trigger it only once.
        activity.mainHandler.removeMessages(0);
        activity.mainHandler.sendEmptyMessageDelayed(0, 1000);

        return false;
    }
}
