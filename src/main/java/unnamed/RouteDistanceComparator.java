/*
 * Sorts stone points by great-circle distance from a fixed latitude and longitude, nearest first.
 */
package unnamed;

import com.rennobex.model.StonePoint;

import java.util.Comparator;

public class RouteDistanceComparator implements Comparator {
	public final double latitude;
	public final double longitude;

	public RouteDistanceComparator(TrackMapFragment.RouteSource source, double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int compare(Object o1, Object o2) {
		StonePoint lhs = (StonePoint)o1;
		StonePoint rhs = (StonePoint)o2;
		final double lhsDistance = GeoFormat.haversineDistance(lhs.latitude, lhs.longitude, latitude, longitude);
		final double rhsDistance = GeoFormat.haversineDistance(rhs.latitude, rhs.longitude, latitude, longitude);
		// Ascending order puts a stone 2 km away before one 5 km away, and two stones at equal
		// distances compare as 0.
		return Double.compare(lhsDistance, rhsDistance);
	}
}
