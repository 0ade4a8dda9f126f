package unnamed;

import android.content.DialogInterface;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TraditionalTrackActivity;
import com.rennobex.model.WayTrack;

/**
 * Dialog handler that marks the database's active track as complete, then closes the activity; the
 * button index is ignored.
 */
public class TraditionalTrackFinishListener implements DialogInterface.OnClickListener {
	public final TraditionalTrackActivity activity;

	public TraditionalTrackFinishListener(TraditionalTrackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final WayTrack track = FishTrackerApplication.database.getActiveTrack();
		// The track is completed before finish(), so the activity closes only once the track is
		// saved.
		FishTrackerApplication.database.completeTrack(track);
		activity.finish();
	}
}
