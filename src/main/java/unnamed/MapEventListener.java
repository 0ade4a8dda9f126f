package unnamed;

import com.rennobex.model.BuoyTrackPoint;

/**
 * What a map screen hears from the overlays drawn on it.
 */
public interface MapEventListener {

    /** An info window of an overlay opened (true) or closed (false). */
    void setInfoWindowOpen(boolean open);

    /** The user marked this buoy point from its info window. */
    void onMarkBuoyPoint(BuoyTrackPoint point);

    /** The user asked to watch this buoy point from its info window. */
    void onWatchBuoyPoint(BuoyTrackPoint point);
}
