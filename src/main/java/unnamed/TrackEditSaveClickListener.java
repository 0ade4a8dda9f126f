package unnamed;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennobex.FishTrackerApplication;
import com.rennobex.hd.R;
import com.rennobex.model.WayTrack;

import org.osmdroid.util.GeoPoint;

/**
 * Saves a new route starting at the current location, coloured and typed by the chosen track type.
 * In new mode the route is laid out automatically: the given number of markers, each the given
 * distance from the previous one on the given bearing. Otherwise markers are added by long press
 * afterwards.
 */
public class TrackEditSaveClickListener implements View.OnClickListener {
    public final TrackMapFragment2 fragment;
    public final boolean newMode;
    public final View dialogView;
    public final Spinner trackType;
    public final EditText notesInput;
    public final AlertDialog dialog;

    public TrackEditSaveClickListener(TrackMapFragment2 fragment, boolean newMode, View dialogView, Spinner trackType, EditText notesInput, AlertDialog dialog) {
        this.fragment = fragment;
        this.newMode = newMode;
        this.dialogView = dialogView;
        this.trackType = trackType;
        this.notesInput = notesInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        TrackMapFragment2 owner = this.fragment;
        // These views are read only in new mode, because the check below short-circuits. In the
        // other mode they may be absent.
        EditText countInput = (EditText) this.dialogView.findViewById(R.id.number);
        EditText distanceInput = (EditText) this.dialogView.findViewById(R.id.distanceCount);
        EditText bearingInput = (EditText) this.dialogView.findViewById(R.id.bearing);
        // In new mode an empty count, distance or bearing leaves the dialog open.
        if (this.newMode && (TextUtils.isEmpty(countInput.getText()) || TextUtils.isEmpty(distanceInput.getText()) || TextUtils.isEmpty(bearingInput.getText()))) {
            // Returning without dismissing keeps the dialog and its input open.
            return;
        }
        // This replaces the previous trackMover. A route saved earlier stays reachable through
        // trackMovers.
        owner.trackMover = new RouteOverlay(owner.mapView, owner.getActivity(), owner, owner);
        // The first marker always sits at the current location, in both modes.
        owner.trackMover.addMarker(owner.currentLocation, true);
        if (this.newMode) {
            // Only emptiness is checked, so text such as "2.5" throws NumberFormatException here.
            int count = Integer.parseInt(countInput.getText().toString());
            // The distance is converted as in the move-track dialog, giving kilometres.
            double distance = FishTrackerApplication.speedInMeters(Integer.parseInt(distanceInput.getText().toString()) * 10) / 1000.0d;
            double bearing = Double.parseDouble(bearingInput.getText().toString());
            GeoPoint point = owner.currentLocation;
            // The loop starts at 1 because the first marker is already placed, so a count of 4
            // adds 3 more. A count of 1 or less adds none.
            for (int i = 1; i < count; i++) {
                // Each point is computed from the previous one, so all markers lie on a single
                // line along the bearing, one distance apart.
                point = TrackOverlays.instance.destination(point.getLatitude(), point.getLongitude(), distance, bearing);
                owner.trackMover.addMarker(point, false);
            }
        }
        // The spinner position is used as the track type, so the spinner's order must match
        // WayTrack's type numbers.
        int type = this.trackType.getSelectedItemPosition();
        owner.trackMover.setLineColor(WayTrack.getTrackColor(type));
        // The colour is set before saving.
        owner.trackMover.saveTrack(type, this.notesInput.getText().toString());
        owner.trackMovers.add(owner.trackMover);
        this.dialog.dismiss();
        // Outside new mode, long presses then add the remaining markers.
        owner.addingWayPoints = !this.newMode;
    }
}
