/*
 * Sorts map points by their distance from a fixed origin, nearest first, using
 * GeoFormat.haversineDistance and comparing the two results as doubles. The activity passed to the
 * constructor is not kept.
 */
package unnamed;

import com.rennobex.DownloadDataActivity;

import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class PointDistanceComparator implements Comparator<GeoPoint> {
    public final GeoPoint origin;

    public PointDistanceComparator(DownloadDataActivity ncaoDataActivity, GeoPoint geoPoint) {
        this.origin = geoPoint;
    }

    @Override
    public int compare(GeoPoint geoPoint, GeoPoint geoPoint2) {
        // Both distances are recomputed on every comparison, so nothing is cached between calls.
        double groundDistance = GeoFormat.haversineDistance(this.origin.getLatitude(), this.origin.getLongitude(), geoPoint.getLatitude(), geoPoint.getLongitude());
        double groundDistance2 = GeoFormat.haversineDistance(this.origin.getLatitude(), this.origin.getLongitude(), geoPoint2.getLatitude(), geoPoint2.getLongitude());
        return Double.compare(groundDistance, groundDistance2);
    }
}
