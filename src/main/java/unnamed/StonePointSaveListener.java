/*
 * Saves edits to a stone point from a dialog by reading degree, minute and second fields of the
 * owning fragment, applying hemisphere signs and checking ranges. It then writes folder, notes and
 * type, stores the point and refreshes nearby results. The dialog is dismissed on every path,
 * including when fields are empty or a value is out of range.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.StonePoint;

public class StonePointSaveListener implements View.OnClickListener {
  public final TrackRecordFragment owner;
  public final StonePoint point;
  public final AlertDialog dialog;

  public StonePointSaveListener(TrackRecordFragment owner, StonePoint point, AlertDialog dialog) {
    this.owner = owner;
    this.point = point;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    final TrackRecordFragment owner = this.owner;
    final StonePoint point = this.point;
    // All six coordinate fields must be non-empty; otherwise nothing is saved and the click only
    // closes the dialog.
    if (!TextUtils.isEmpty(owner.latDegInput.getText()) && !TextUtils.isEmpty(owner.latMinInput.getText()) && !TextUtils.isEmpty(owner.latSecInput.getText()) && !TextUtils.isEmpty(owner.lngDegInput.getText()) && !TextUtils.isEmpty(owner.lngMinInput.getText()) && !TextUtils.isEmpty(owner.lngSecInput.getText())) {
      final double latitude = UiUtils.readScaledValue(owner.latSecInput, 1000.0, 60.0, UiUtils.readDouble(owner.latDegInput), UiUtils.readDouble(owner.latMinInput));
      // An index of 0 keeps the latitude positive and any other index negates it; the range check
      // below tests the unsigned values.
      point.latitude = ((owner.selectedIndex == 0) ? latitude : (-latitude));
      final double longitude = UiUtils.readScaledValue(owner.lngSecInput, 1000.0, 60.0, UiUtils.readDouble(owner.lngDegInput), UiUtils.readDouble(owner.lngMinInput));
      if (latitude > 90.0 || latitude < -90.0 || longitude > 180.0 || longitude < -180.0) {
        Toast.makeText(owner.getActivity(), "Invalid Number.", 0).show();
      }
      else {
        point.longitude = ((owner.lastIndex == 0) ? longitude : (-longitude));
        if (owner.trackFolderSpinner.getSelectedItemPosition() > 0) {
          point.folder = owner.trackFolderSpinner.getSelectedItem().toString();
        }
        point.notes = owner.notesInput.getText().toString();
        // The spinner position indexes typeCodes, and the code found there must parse as an int or
        // parseInt throws.
        point.stoneType = Integer.parseInt(StonePoint.typeCodes[owner.stoneTypeSpinner.getSelectedItemPosition()]);
        FishTrackerApplication.database.updateStonePoint(point);
        Toast.makeText(owner.getActivity(), "Success", 0).show();
        // Only seconds and notes are cleared, so degree and minute fields stay filled for the next
        // entry.
        owner.lngSecInput.setText("");
        owner.latSecInput.setText("");
        owner.notesInput.setText("");
        owner.lastListLatitude = -1.0;
        owner.refreshNearby(owner.latitude, owner.longitude);
      }
    }
    dialog.dismiss();
  }
}
