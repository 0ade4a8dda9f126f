package unnamed;

import org.osmdroid.api.IGeoPoint;

import java.util.Comparator;

/**
 * Orders cyclone positions by their distance from the centre of the manager's map, nearest first.
 */
public class CatchOrderComparator implements Comparator<CyclonePoint> {

    public final CycloneOverlayManager manager;

    public CatchOrderComparator(CycloneOverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(CyclonePoint lhs, CyclonePoint rhs) {
        // The centre is read on every comparison, so the map must not move while a sort runs.
        IGeoPoint center = manager.mapView.getMapCenter();
        return Double.compare(GeoFormat.haversineDistance(lhs.latitude, lhs.longitude, center.getLatitude(), center.getLongitude()),
                GeoFormat.haversineDistance(rhs.latitude, rhs.longitude, center.getLatitude(), center.getLongitude()));
    }
}
