package unnamed;

import com.rennobex.model.BuoyTrackPoint;

/**
 * Told when a buoy point was changed, picked for editing, or (null) when points were reloaded.
 */
public interface BuoyTrackListener {

    /**
     * point may be null after a reload, so implementers must check it.
     */
    void onBuoyPointChanged(BuoyTrackPoint point);
}
