package unnamed;

import com.rennobex.FishTrackerApplication;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/**
 * Follows the track map as the user moves it: a scroll loads the contours around the new centre,
 * a zoom keeps the level as the shared default and shows it in the zoom label.
 */
public class MapMoveListener implements MapListener {

    public final TrackMapFragment owner;

    public MapMoveListener(TrackMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
        // Called on every scroll event, so the contour load starts often while panning.
        owner.startContourLoad();
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        // The cast truncates a fractional zoom: 12.7 is stored as 12.
        FishTrackerApplication.defaultZoom = (int) event.getZoomLevel();
        // The label shows the level, a newline, then the map's maximum zoom in brackets, for
        // example "12\n(19)".
        UiUtils.appendAndSetView(UiUtils.newStringBuilder("").append(FishTrackerApplication.defaultZoom).append("\n("),
                (int) owner.mapView.getMaxZoomLevel(), ")", owner.statusText);
        return false;
    }
}
