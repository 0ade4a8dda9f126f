/*
 * Orders GeoPoints by haversine distance from latitude 0, longitude 0, nearest first.
 */
package unnamed;

import com.rennobex.DownloadDataActivity;

import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class OriginDistanceComparator implements Comparator {
    public OriginDistanceComparator(DownloadDataActivity activity) {
    }

    @Override
    public int compare(Object first, Object second) {
        GeoPoint firstPoint = (GeoPoint) first;
        GeoPoint secondPoint = (GeoPoint) second;
        // E.g. a point at 1,0 sorts before one at 10,0; any element that is not a GeoPoint throws
        // ClassCastException.
        return Double.compare(GeoFormat.haversineDistance(0.0D, 0.0D, firstPoint.getLatitude(), firstPoint.getLongitude()), GeoFormat.haversineDistance(0.0D, 0.0D, secondPoint.getLatitude(), secondPoint.getLongitude()));
    }
}
