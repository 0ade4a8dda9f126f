package unnamed;

import org.osmdroid.util.GeoPoint;

import java.util.Comparator;

/**
 * Orders points by their distance from the position the nearby-points task searches around,
 * nearest first.
 */
public class DistanceComparator3 implements Comparator<GeoPoint> {

    public final MapOverlayFragment.NearbyPointsTask task;

    public DistanceComparator3(MapOverlayFragment.NearbyPointsTask task) {
        this.task = task;
    }

    @Override
    public int compare(GeoPoint lhs, GeoPoint rhs) {
        return Double.compare(GeoFormat.haversineDistance(lhs.getLatitude(), lhs.getLongitude(), task.lat, task.lng),
                GeoFormat.haversineDistance(rhs.getLatitude(), rhs.getLongitude(), task.lat, task.lng));
    }
}
