/*
 * Comparator that orders GeoPoint objects by their haversine distance to a fixed latitude and
 * longitude, nearest first, for sorting points around a location.
 */
package unnamed;

import com.rennobex.DownloadDataActivity;

import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class LocationDistanceComparator implements Comparator {
    public final double latitude;
    public final double longitude;

    public LocationDistanceComparator(DownloadDataActivity activity, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int compare(Object pointA, Object pointB) {
        // This is a raw Comparator, so any argument that is not a GeoPoint throws
        // ClassCastException here.
        GeoPoint a = (GeoPoint)pointA;
        GeoPoint b = (GeoPoint)pointB;

        double distanceA = GeoFormat.haversineDistance(a.getLatitude(),
                a.getLongitude(), latitude, longitude);
        double distanceB = GeoFormat.haversineDistance(b.getLatitude(),
                b.getLongitude(), latitude, longitude);

        return Double.compare(distanceA, distanceB);
    }
}
