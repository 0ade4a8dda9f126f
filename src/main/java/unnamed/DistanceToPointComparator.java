/*
 * Orders track points by great-circle distance from a fixed reference latitude and longitude,
 * nearest first, so sorting a list with it puts the closest point at index 0.
 */
package unnamed;

import com.rennobex.model.WayTrackPoint;

import java.util.Comparator;

public class DistanceToPointComparator implements Comparator<WayTrackPoint> {
	public final double latitude;
	public final double longitude;

	public DistanceToPointComparator(final CutToolOverlay overlay, final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

    @Override
	public int compare(final WayTrackPoint lhs, final WayTrackPoint rhs) {
		final double lhsDistance = GeoFormat.haversineDistance(
				lhs.lat, lhs.lng, latitude, longitude);
		final double rhsDistance = GeoFormat.haversineDistance(
				rhs.lat, rhs.lng, latitude, longitude);

		// Ascending order by distance: for example, 12.0 against 40.0 returns a negative value, so
		// lhs sorts before rhs.
		return Double.compare(lhsDistance, rhsDistance);
	}
}
