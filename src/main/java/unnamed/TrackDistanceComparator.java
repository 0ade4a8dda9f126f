/*
 * Sorts tracks by how close either endpoint lies to the query position stored in the
 * LoadTracksTask, so tracks that start or end nearest the query come first. The task's coordinates
 * are read on every compare, so they must be set before sorting begins.
 */
package unnamed;

import com.rennobex.model.WayTrack;

import java.util.Comparator;

public class TrackDistanceComparator implements Comparator<WayTrack> {

	public final TrackMapFragment.LoadTracksTask center;

	public TrackDistanceComparator(final TrackMapFragment.LoadTracksTask center) {
		this.center = center;
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final WayTrack lhs, final WayTrack rhs) {
		double lhs_dist = GeoFormat.haversineDistance(lhs.endLatitude, lhs.endLongitude, center.queryLatitude, center.queryLongitude);
		double lhs_st_dist = GeoFormat.haversineDistance(lhs.startLatitude, lhs.startLongitude, center.queryLatitude, center.queryLongitude);
		// Keeps the smaller of the end and start distances; for example, an end at 800 and a start
		// at 300 give the track a distance of 300.
		if (lhs_dist > lhs_st_dist) {lhs_dist = lhs_st_dist;}

		double rhs_dist = GeoFormat.haversineDistance(rhs.endLatitude, rhs.endLongitude, center.queryLatitude, center.queryLongitude);
		double rhs_st_dist = GeoFormat.haversineDistance(rhs.startLatitude, rhs.startLongitude, center.queryLatitude, center.queryLongitude);
		if (rhs_dist > rhs_st_dist) {rhs_dist = rhs_st_dist;}

		// Ties between equal nearest distances return 0, leaving the relative order to the sort.
		return Double.compare(lhs_dist, rhs_dist);
	}
}
