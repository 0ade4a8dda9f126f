package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TVTrackListActivity;
import com.rennobex.model.WayTrack;
import com.rennobex.model.WayTrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Save button of the track details dialog: stores the shown track points as a new track of the
 * chosen folder, track type, net type and note. With both ends of a range picked in the point
 * list only the points between them (both included) are taken, otherwise all of them. Fewer than
 * two points save nothing and leave the dialog open.
 */
public class FolderSaveListener implements View.OnClickListener {
	public final TVTrackListActivity activity;
	public final Spinner folderSpinner;
	public final Spinner trackTypeSpinner;
	public final Spinner netTypeSpinner;
	public final EditText notesInput;
	public final AlertDialog dialog;

	public FolderSaveListener(TVTrackListActivity activity, Spinner folderSpinner, Spinner trackTypeSpinner,
			Spinner netTypeSpinner, EditText notesInput, AlertDialog dialog) {
		this.activity = activity;
		this.folderSpinner = folderSpinner;
		this.trackTypeSpinner = trackTypeSpinner;
		this.netTypeSpinner = netTypeSpinner;
		this.notesInput = notesInput;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// This is the activity's own list. The subList below is a view of it, not a copy.
		List<WayTrackPoint> points = activity.trackPoints;
		TVTrackListActivity.TrackPointAdapter range = activity.trackPointAdapter;
		if (range != null && range.startPoint != null && range.endPoint != null) {
			// indexOf matches by equals, so with duplicate points the first match is used.
			int from = points.indexOf(range.startPoint);
			int to = points.indexOf(range.endPoint);
			// If either picked point is gone from the list, the whole list is saved.
			if (from >= 0 && to >= 0) {
				// The ends may be picked in either order: a start at 7 and an end at 3 take
				// indices 3 through 7, five points.
				points = points.subList(Math.min(from, to), Math.max(from, to) + 1);
			}
		}
		// A single point or an empty list keeps the dialog open for another pick.
		if (points.size() < 2) {
			Toast.makeText(activity, "Select the track points", Toast.LENGTH_SHORT).show();
			return;
		}
		WayTrack track = new WayTrack();
		// The creation date is that of the first point in list order.
		track.createdDate = points.get(0).date;
		track.startLatitude = points.get(0).lat;
		track.startLongitude = points.get(0).lng;
		track.endLatitude = points.get(points.size() - 1).lat;
		track.endLongitude = points.get(points.size() - 1).lng;
		// Track and net types are stored as spinner positions, so the order of the spinner entries
		// is the stored code.
		track.trackType = trackTypeSpinner.getSelectedItemPosition();
		track.netType = netTypeSpinner.getSelectedItemPosition();
		track.note = notesInput.getText().toString();
		// Position 0 means no folder, and the folder stays unset.
		if (folderSpinner.getSelectedItemPosition() > 0) {
			track.folder = (String) folderSpinner.getSelectedItem();
		}
		if (activity.colorPicker.color != null) {
			track.color = activity.colorPicker.color;
		}
		track.ownerId = FishTrackerApplication.getConsumerId();
		track.ownerName = FishTrackerApplication.getDisplayName();
		// The track is saved first because every point needs its id.
		long trackId = FishTrackerApplication.database.saveTrack(track);
		ArrayList<WayTrackPoint> copies = new ArrayList<WayTrackPoint>();
		// The copies carry the new track id, and the points on screen are left unchanged.
		for (WayTrackPoint point : points) {
			WayTrackPoint copy = new WayTrackPoint();
			copy.lat = point.lat;
			copy.lng = point.lng;
			copy.date = point.date;
			copy.wayId = trackId;
			copies.add(copy);
		}
		FishTrackerApplication.database.saveWayPoints(copies);
		// The id is set on the in-memory track only after saveTrack has returned it.
		track.trackId = trackId;
		activity.allTracks.add(track);
		Toast.makeText(activity, "Track saved", Toast.LENGTH_SHORT).show();
		// Runs after the track is added so the counts include it.
		activity.updateTabCounts();
		dialog.dismiss();
	}
}
