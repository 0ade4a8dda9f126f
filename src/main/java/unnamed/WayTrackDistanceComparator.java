/*
 * Sorts way track points by great-circle distance from a fixed latitude and longitude, nearest
 * first.
 */
package unnamed;

import com.rennobex.model.WayTrackPoint;

import java.util.Comparator;

public class WayTrackDistanceComparator implements Comparator {
	public final double latitude;
	public final double longitude;

	public WayTrackDistanceComparator(CutToolOverlay cutToolOverlay, double latitude, double longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int compare(Object o1, Object o2) {
		WayTrackPoint lhs = (WayTrackPoint)o1;
		WayTrackPoint rhs = (WayTrackPoint)o2;
		final double lhsDistance = GeoFormat.haversineDistance(lhs.lat, lhs.lng, latitude, longitude);
		final double rhsDistance = GeoFormat.haversineDistance(rhs.lat, rhs.lng, latitude, longitude);
		// Each compare computes both distances again, and nearer points sort first, so one 100 m
		// away comes before one 300 m away.
		return Double.compare(lhsDistance, rhsDistance);
	}
}
