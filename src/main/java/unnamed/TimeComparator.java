package unnamed;

import com.rennobex.model.WayTrack;

import java.util.Comparator;

/**
 * Orders tracks newest first by their creation time.
 */
public class TimeComparator implements Comparator<WayTrack> {
    /**
     * The load task is accepted but not kept.
     */
    public TimeComparator(TrackMapFragment2.TrackLoadTask task) {
    }

    @Override
    public int compare(WayTrack lhs, WayTrack rhs) {
        // Long.compare avoids the overflow that subtracting two dates could cause. Equal dates
        // compare as 0.
        return Long.compare(rhs.createdDate, lhs.createdDate);
    }
}
