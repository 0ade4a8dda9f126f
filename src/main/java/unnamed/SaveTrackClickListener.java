/*
 * Handles the save button of the new-track dialog. It creates a RouteOverlay for the fragment and
 * starts it with a marker at the current location. It then colours and saves the overlay from the
 * spinner choice and the entered name, closes the dialog and sets addingWayPoints.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.rennobex.model.WayTrack;

public class SaveTrackClickListener implements View.OnClickListener {
    public final Spinner spinner;
    public final AlertDialog dialog;
    
    public final TrackMapFragment2 fragment;
    public final EditText nameField;

    public SaveTrackClickListener(TrackMapFragment2 fragment, Spinner spinner, EditText nameField, AlertDialog dialog) {
        this.fragment = fragment;
        this.spinner = spinner;
        this.nameField = nameField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // trackMover is replaced before the calls below use it, and the new overlay is also
        // appended to trackMovers. The spinner position is used both as the colour index and as
        // the first saveTrack argument.
        this.fragment.trackMover = new RouteOverlay(this.fragment.mapView, this.fragment.getActivity(), this.fragment, this.fragment);
        this.fragment.trackMover.addMarker(this.fragment.currentLocation, true);
        this.fragment.trackMover.setLineColor(WayTrack.getTrackColor(this.spinner.getSelectedItemPosition()));
        this.fragment.trackMover.saveTrack(this.spinner.getSelectedItemPosition(), this.nameField.getText().toString());
        this.fragment.trackMovers.add(this.fragment.trackMover);
        this.dialog.dismiss();
        this.fragment.addingWayPoints = true;
    }
}
