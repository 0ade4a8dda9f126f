/*
 * Compares geo points by haversine distance from a position copied from either a
 * MapOverlayFragment.NearbyPointsTask or a RecordFragmentActivity.BorderCheckTask.
 */
package unnamed;

import com.rennobex.RecordFragmentActivity;

import org.osmdroid.util.GeoPoint;

import java.util.Comparator;

/**
 * Orders points by their distance from the position a task searches around, nearest first.
 */
public class DistanceComparator3 implements Comparator<GeoPoint> {

    public final double latitude;
    public final double longitude;

    /**
     * The position is copied once, so later changes to the task's fields do not affect this
     * comparator.
     */
    public DistanceComparator3(MapOverlayFragment.NearbyPointsTask task) {
        this.latitude = task.lat;
        this.longitude = task.lng;
    }

    public DistanceComparator3(RecordFragmentActivity.BorderCheckTask task) {
        this.latitude = task.latitude;
        this.longitude = task.longitude;
    }

    @Override
    public int compare(GeoPoint lhs, GeoPoint rhs) {
        // Negative when lhs is nearer: lhs at 1 km and rhs at 3 km puts lhs first.
        return Double.compare(GeoFormat.haversineDistance(lhs.getLatitude(), lhs.getLongitude(), latitude, longitude),
                GeoFormat.haversineDistance(rhs.getLatitude(), rhs.getLongitude(), latitude, longitude));
    }
}
