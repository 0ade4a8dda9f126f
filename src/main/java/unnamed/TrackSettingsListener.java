/*
 * When the dialog button is pressed, builds a navigation polyline by moving each waypoint of the
 * track a fixed distance along the bearing chosen in the spinner. It styles the line in the colour
 * for the track's type and stores it on the owner. If a current location is known, it redraws the
 * tracks, and it then closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

public class TrackSettingsListener implements View.OnClickListener {
    public final TrackMapFragment2 owner;
    public final EditText input;
    public final Spinner spinner;
    public final WayTrack track;
    public final AlertDialog dialog;

    public TrackSettingsListener(TrackMapFragment2 owner, EditText input, Spinner spinner, WayTrack track, AlertDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.spinner = spinner;
        this.track = track;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An empty or non-numeric distance leaves the dialog open.
        if (TextUtils.isEmpty(input.getText())) {
            return ;
        }
        // Spinner items must be integer strings. The bearing is parsed before the distance text is
        // checked.
        int bearing = Integer.parseInt(spinner.getSelectedItem().toString());
        int entered;
        try {
            entered = Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            return ;
        }
        // The entered number is multiplied by 10, passed to speedInMeters, and the result is
        // divided by 1000. For example, entering 5 gives speedInMeters(50) / 1000.
        double distance = FishTrackerApplication.speedInMeters(entered * 10) / 1000.0d;

        ArrayList<WayTrackPoint> trackPoints = FishTrackerApplication.database.getWayPoints(track);

        // Each click replaces the owner's navLine with a new polyline.
        owner.navLine = new Polyline();
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (WayTrackPoint trackPoint : trackPoints) {
            // Each waypoint becomes one shifted point, and the points keep the track's order.
            GeoPoint newPoint = TrackOverlays.instance.destination(trackPoint.lat, trackPoint.lng, distance, bearing);
            points.add(newPoint);
        }
        owner.navLine.setPoints(points);

        Paint p = owner.navLine.getPaint();
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setColor(WayTrack.getTrackColor(track.trackType));
        p.setStrokeWidth(5.0f);
        p.setPathEffect(new CornerPathEffect(10));
        p.setAntiAlias(true);

        // Tracks are redrawn here only when the owner has a current location.
        if (owner.currentLocation != null) {
            owner.refreshTracks(owner.currentLocation.getLatitude(), owner.currentLocation.getLongitude());
        }
        // The dialog closes only on this path; both early returns above leave it open.
        this.dialog.dismiss();
    }
}
