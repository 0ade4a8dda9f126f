package unnamed;

import com.rennobex.PfzActivity;
import com.rennobex.model.WayTrack;

import java.util.Comparator;

/**
 * Orders tracks newest first by their creation time, so that of two tracks with the same ends the
 * newer one is kept when duplicates are filtered out.
 */
public class TrackTimeComparator2 implements Comparator<WayTrack> {
    /**
     * The load task is accepted but not kept.
     */
    public TrackTimeComparator2(PfzActivity.TrackLoadTask task) {
    }

    @Override
    public int compare(WayTrack lhs, WayTrack rhs) {
        // Equal creation times compare as 0, so which of two such duplicates survives depends on
        // their input order.
        return Long.compare(rhs.createdDate, lhs.createdDate);
    }
}
