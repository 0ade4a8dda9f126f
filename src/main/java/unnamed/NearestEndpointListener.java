/*
 * Answers the track dialog by setting the fragment's navigation target to one end of the given
 * track.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.model.WayTrack;

public class NearestEndpointListener implements DialogInterface.OnClickListener {
	public final TrackMapFragment activity;
	public final WayTrack track;

	public NearestEndpointListener(TrackMapFragment activity, WayTrack track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		double latitude;
		double longitude;
		// navigate to whichever end of the track is closer to the current position
		if (GeoFormat.haversineDistance(activity.currentLatitude, activity.currentLongitude,
				track.startLatitude, track.startLongitude) <
						GeoFormat.haversineDistance(activity.currentLatitude, activity.currentLongitude,
								track.endLatitude, track.endLongitude)) {
			latitude = track.startLatitude;
			longitude = track.startLongitude;
		} else {
			latitude = track.endLatitude;
			longitude = track.endLongitude;
		}
		activity.setNavTarget(latitude, longitude);
	}
}
