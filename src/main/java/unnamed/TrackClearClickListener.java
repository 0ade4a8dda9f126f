/*
 * Dialog button handler tied to the traditional track management screen; its constructor keeps
 * nothing, and its click works through the application's shared database.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.FishTrackerApplication;
import com.rennobex.ManageTraditionalTrackActivity;
import com.rennobex.model.WayTrack;

public class TrackClearClickListener
	implements DialogInterface.OnClickListener {

	public TrackClearClickListener(ManageTraditionalTrackActivity manageTraditionalTrackActivity) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Deletes the main track with its points whichever button was pressed.
		final WayTrack availableSampleTracks = FishTrackerApplication.database.getLatestMainTrack();
		FishTrackerApplication.database.deleteTrack(availableSampleTracks);
	}
}
