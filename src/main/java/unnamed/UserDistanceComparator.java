package unnamed;

import com.rennobex.BuoyBasicListActivity;
import com.rennobex.model.BuoyTrackPoint;

import java.util.Comparator;

/**
 * Orders BuoyTrackPoints nearest first by distance from the activity's user position, read on
 * every comparison.
 */
public class UserDistanceComparator implements Comparator<BuoyTrackPoint> {
	public final BuoyBasicListActivity activity;

	public UserDistanceComparator(BuoyBasicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(BuoyTrackPoint p1, BuoyTrackPoint p2) {
		// userLat and userLng must stay fixed while a sort runs, or pairs are measured from
		// different positions and the order is inconsistent.
		double d1 = GeoFormat.haversineDistance(activity.userLat, activity.userLng, p1.lat, p1.lng);
		double d2 = GeoFormat.haversineDistance(activity.userLat, activity.userLng, p2.lat, p2.lng);
		// Double.compare puts NaN distances after all others.
		return Double.compare(d1, d2);
	}
}
