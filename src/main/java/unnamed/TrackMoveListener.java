package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Go button of a track's move dialog: moves every point of the track sideways by the entered
 * number of points, to the left when the left button is checked and to the right otherwise, and
 * stores the moved track.
 */
public class TrackMoveListener implements DialogInterface.OnClickListener {

    public final TrackMapFragment owner;
    public final EditText pointsInput;
    public final RadioButton leftButton;
    public final ArrayList<WayTrackPoint> waypoints;
    public final WayTrack track;

    public TrackMoveListener(TrackMapFragment owner, EditText pointsInput, RadioButton leftButton,
            ArrayList<WayTrackPoint> waypoints, WayTrack track) {
        this.owner = owner;
        this.pointsInput = pointsInput;
        this.leftButton = leftButton;
        this.waypoints = waypoints;
        this.track = track;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        double points;
        try {
            // Empty or non-numeric input cancels the dialog rather than dismissing it, so its
            // cancel listener runs and the track is untouched.
            points = Double.parseDouble(pointsInput.getText().toString());
        } catch (NumberFormatException e) {
            dialog.cancel();
            return;
        }
        // The same side offset the move tool draws, here written back to the track.
        ArrayList<GeoPoint> route = new ArrayList<GeoPoint>();
        for (WayTrackPoint point : waypoints) {
            route.add(point.toGeoPoint());
        }
        // The sign picks the side: -1 is left, 1 is right. Metres divided by 1000 give the
        // kilometres the offset takes.
        ArrayList<GeoPoint> moved = owner.new OffsetLinesTask().offsetRoute(route,
                FishTrackerApplication.speedInMeters(points) / 1000.0, leftButton.isChecked() ? -1.0 : 1.0);
        // Points are written back only when there is one moved point per waypoint. Otherwise,
        // including for an empty track, nothing is stored but the dialog still closes.
        if (moved.size() == waypoints.size() && moved.size() > 0) {
            for (int i = 0; i < moved.size(); i++) {
                // The waypoint objects are changed in place, so every holder of this list sees the
                // moved coordinates.
                waypoints.get(i).lat = moved.get(i).getLatitude();
                waypoints.get(i).lng = moved.get(i).getLongitude();
            }
            // Waypoints are stored before the track, whose ends are then copied from the moved
            // first and last points.
            FishTrackerApplication.database.saveWayPoints(waypoints);
            track.startLatitude = waypoints.get(0).lat;
            track.startLongitude = waypoints.get(0).lng;
            track.endLatitude = waypoints.get(waypoints.size() - 1).lat;
            track.endLongitude = waypoints.get(waypoints.size() - 1).lng;
            FishTrackerApplication.database.saveTrack(track);
            // The cached overlays for this track are dropped so the next draw uses the moved
            // points.
            TrackOverlays.instance.evict(track);
            // Clearing allTracks makes the refresh reload the tracks rather than reuse the old
            // list.
            owner.allTracks.clear();
            owner.refreshTracks(owner.mapView.getMapCenter().getLatitude(), owner.mapView.getMapCenter().getLongitude());
        }
        dialog.dismiss();
    }
}
