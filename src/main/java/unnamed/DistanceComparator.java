/*
 * Orders buoy list entries by haversine distance from a fixed origin point, nearest first.
 */
package unnamed;

import com.rennobex.BuoyBasicListActivity;

import java.util.Comparator;

public class DistanceComparator implements Comparator {
    public final double originX;
    public final double originY;

    public DistanceComparator(BuoyBasicListActivity activity,  double originX, double originY) {
        this.originX = originX;
        this.originY = originY;
    }

    @Override
    public int compare(Object o1, Object o2) {
        BuoyBasicListActivity.ListEntry data1 =  (BuoyBasicListActivity.ListEntry) o1;
        BuoyBasicListActivity.ListEntry data2 =  (BuoyBasicListActivity.ListEntry) o2;

        // Both distances are recomputed on every comparison, so sorting n entries costs on the
        // order of n log n haversine calls.
        double b1Distance= GeoFormat.haversineDistance(data1.lat, data1.lng, originX, originY );
        double b2Distance = GeoFormat.haversineDistance(data2.lat, data2.lng, originX, originY );

        // Equal distances compare as 0, so such entries count as equal.
        return Double.compare(b1Distance, b2Distance);


    }
}
