/*
 * Sorts PfzPoint objects by haversine distance to the task's query position, nearest first.
 */
package unnamed;

import java.util.Comparator;

public class DistanceToPointComparator2 implements Comparator {
    public final TrackMapFragment.LoadTracksTask origin;
    
    public DistanceToPointComparator2(TrackMapFragment.LoadTracksTask origin) {
        this.origin = origin;
    }

    @Override
    public int compare(Object first, Object second) {
        // The query coordinates are read on every comparison, so they must stay fixed during a
        // sort. A point 1 away sorts before one 5 away; any other element type throws
        // ClassCastException.
        return Double.compare(GeoFormat.haversineDistance(((PfzPoint) first).latitude, ((PfzPoint) first).longitude, this.origin.queryLatitude, this.origin.queryLongitude), GeoFormat.haversineDistance(((PfzPoint) second).latitude, ((PfzPoint) second).longitude, this.origin.queryLatitude, this.origin.queryLongitude));
    }
}
