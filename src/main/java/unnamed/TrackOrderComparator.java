package unnamed;

import com.rennobex.model.WayTrack;

import java.util.Comparator;

/**
 * Orders the tracks a load found, nearest first: a track counts by whichever of its ends is closer
 * to the position the task saved.
 */
public class TrackOrderComparator implements Comparator<WayTrack> {

    public final TrackMapFragment.LoadTracksTask task;

    public TrackOrderComparator(TrackMapFragment.LoadTracksTask task) {
        this.task = task;
    }

    @Override
    public int compare(WayTrack lhs, WayTrack rhs) {
        // Double.compare gives a consistent order even for NaN distances.
        return Double.compare(distance(lhs), distance(rhs));
    }

    /**
     * A track counts by its nearer end. The saved position is read on every comparison, so it must
     * not change while a sort runs.
     */
    public final double distance(WayTrack track) {
        return Math.min(GeoFormat.haversineDistance(track.startLatitude, track.startLongitude, task.savedLatitude, task.savedLongitude),
                GeoFormat.haversineDistance(track.endLatitude, track.endLongitude, task.savedLatitude, task.savedLongitude));
    }
}
