/*
 * Orders StonePoints nearest first by haversine distance to a fixed target point; the fragment
 * argument is not stored.
 */
package unnamed;

import com.rennobex.model.StonePoint;

import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class StonePointDistanceComparator implements Comparator {
    public final GeoPoint gp;

    public StonePointDistanceComparator(TrackMapFragment fragment, GeoPoint target) {
        gp = target;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        StonePoint first = (StonePoint) obj1;
        StonePoint second = (StonePoint) obj2;
        // Both distances are recomputed on every comparison. Double.compare puts the smaller
        // first, and any argument that is not a StonePoint throws ClassCastException.
        return Double.compare(GeoFormat.haversineDistance(first.latitude, first.longitude, gp.getLatitude(), gp.getLongitude()), GeoFormat.haversineDistance(second.latitude, second.longitude, gp.getLatitude(), gp.getLongitude()));
    }
}
