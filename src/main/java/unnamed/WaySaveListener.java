/*
 * Applies dialog input to a track and saves it. The note always comes from the name field, while
 * colour and folder are replaced only when a colour was picked or a folder past position 0 is
 * chosen; otherwise the track keeps its earlier values. After saving it shows a short confirmation
 * toast and closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.WayTrack;

public class WaySaveListener implements View.OnClickListener {

  public final TrackMapFragment owner;
  public final WayTrack track;
  public final EditText nameInput;
  public final Spinner typeSpinner;
  public final AlertDialog dialog;

  public WaySaveListener(TrackMapFragment owner, WayTrack track, EditText nameInput, Spinner typeSpinner, AlertDialog dialog) {
    this.owner = owner;
    this.track = track;
    this.nameInput = nameInput;
    this.typeSpinner = typeSpinner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    track.note = nameInput.getText().toString();
    // A null colour code means no colour was picked in the owner's colour listener.
    final String newColor = owner.colorClickListener.colorCode;
    if (newColor != null) {
      track.color = newColor;
    }
    if (typeSpinner.getSelectedItemPosition() > 0) {
      track.folder = (String) typeSpinner.getSelectedItem();
    }
    FishTrackerApplication.database.saveTrack(track);
    Toast.makeText(owner.getActivity(), "Track saved", 0).show();
    // Drops the track's cached overlay after the database save, then reloads tracks
    // around the current map centre.
    TrackOverlays.instance.evict(track);
    owner.refreshTracks(owner.mapView.getMapCenter().getLatitude(), owner.mapView.getMapCenter().getLongitude());
    dialog.dismiss();
  }
}
