package unnamed;

import android.content.DialogInterface;

import com.rennobex.BuoyBasicListActivity;
import com.rennobex.FishTrackerApplication;

/**
 * Yes button of the buoy delete confirmation: deletes the activity's selected point, then reloads
 * the list.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	public final BuoyBasicListActivity activity;

	public DeleteConfirmListener(BuoyBasicListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The delete comes first so that the reload reads the list without the point.
		FishTrackerApplication.database.deleteBuoyPoint(activity.selectedPoint);
		activity.showProgress();
		// LoadPointsTask is an inner class, so it is built on this activity.
		activity.new LoadPointsTask().execute();
	}
}
