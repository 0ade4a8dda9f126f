package unnamed;

import android.content.DialogInterface;

import com.rennobex.FishTrackerApplication;
import com.rennobex.TraditionalTrackActivity;
import com.rennobex.model.WayTrack;

/**
 * Yes button of the main track delete confirmation: deletes the main track with its points, then
 * closes the activity; the button index is ignored.
 */
public class TraditionalTrackFinishListener implements DialogInterface.OnClickListener {
	public final TraditionalTrackActivity activity;

	public TraditionalTrackFinishListener(TraditionalTrackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final WayTrack track = FishTrackerApplication.database.getLatestMainTrack();
		// The track is deleted before finish(), so the activity closes only once it is gone.
		FishTrackerApplication.database.deleteTrack(track);
		activity.finish();
	}
}
