package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import org.osmdroid.api.IGeoPoint;

/**
 * Go button of the move dialog: draws the main track moved sideways by the entered number of
 * points, to the left when the left button is checked and to the right otherwise.
 */
public class MoveLocationGoListener implements DialogInterface.OnClickListener {

    public final TrackMapFragment owner;
    public final EditText pointsInput;
    public final RadioButton leftButton;

    public MoveLocationGoListener(TrackMapFragment owner, EditText pointsInput, RadioButton leftButton) {
        this.owner = owner;
        this.pointsInput = pointsInput;
        this.leftButton = leftButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        double points;
        try {
            // Empty or non-numeric text cancels the dialog and nothing is drawn.
            points = Double.parseDouble(pointsInput.getText().toString());
        } catch (NumberFormatException e) {
            dialog.cancel();
            return;
        }
        // The user's location is the base point when known, otherwise the map centre.
        IGeoPoint center = owner.currentLocation != null ? owner.currentLocation : owner.mapView.getMapCenter();
        // The task is kept in owner.pointSaveTask, replacing any earlier one.
        owner.pointSaveTask = owner.new OffsetLinesTask();
        // Arguments in order: latitude, longitude, side (-1 left, +1 right), number of points.
        owner.pointSaveTask.execute(center.getLatitude(), center.getLongitude(), leftButton.isChecked() ? -1.0 : 1.0, points);
        dialog.dismiss();
    }
}
