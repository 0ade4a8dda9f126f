/*
 * Sorts geo points nearest first by haversine distance from the lat and lng of a
 * PfzActivity.NearestPointTask.
 */
package unnamed;

import com.rennobex.PfzActivity;

import org.osmdroid.util.GeoPoint;

import java.util.Comparator;

/**
 * Orders points nearest first by great-circle distance from the task's position.
 */
public class DistanceComparator2 implements Comparator<GeoPoint> {
    public final PfzActivity.NearestPointTask origin;

    public DistanceComparator2(PfzActivity.NearestPointTask origin) {
        this.origin = origin;
    }

    @Override
    public int compare(GeoPoint lhs, GeoPoint rhs) {
        // The task's position is read on every comparison, so it must stay fixed while a sort
        // runs; equal distances compare as 0.
        return Double.compare(GeoFormat.haversineDistance(lhs.getLatitude(), lhs.getLongitude(), this.origin.lat, this.origin.lng),
                GeoFormat.haversineDistance(rhs.getLatitude(), rhs.getLongitude(), this.origin.lat, this.origin.lng));
    }
}
