/*
 * Comparator that orders StonePoint objects by haversine distance from the fragment's
 * currentLocation, nearest first.
 */
package unnamed;

import com.rennobex.model.StonePoint;

import java.util.Comparator;

public class DistanceComparator4 implements Comparator {

    public final TrackMapFragment stone;

    public DistanceComparator4(TrackMapFragment TrackMapFragment) {
        this.stone = TrackMapFragment;
    }

    @Override
    public int compare(Object lhs, Object rhs) {

        // The raw casts throw ClassCastException for any element that is not a StonePoint.
        // currentLocation is read on every comparison, so it must be set before sorting, and
        // changing it during a sort can give an inconsistent order.
        StonePoint lhsPoint = (StonePoint) lhs;
        StonePoint rhsPoint = (StonePoint) rhs;
        double dlhs = GeoFormat.haversineDistance(
                lhsPoint.latitude,
                lhsPoint.longitude,
                stone.currentLocation.getLatitude(),
                stone.currentLocation.getLongitude()
        );
        double drhs = GeoFormat.haversineDistance(
                rhsPoint.latitude,
                rhsPoint.longitude,
                stone.currentLocation.getLatitude(),
                stone.currentLocation.getLongitude()
        );

        return Double.compare(dlhs, drhs);
    }
}
