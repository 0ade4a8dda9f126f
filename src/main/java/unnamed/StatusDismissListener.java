package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsPointsListActivity;

/**
 * Ok button of the stone sharing status dialog; the dialog closes itself and the task argument is
 * not kept.
 */
public class StatusDismissListener implements DialogInterface.OnClickListener {
	/**
	 * The task is neither stored nor used.
	 */
	public StatusDismissListener(GpsPointsListActivity.ShareStonesTask task) {
	}

	/**
	 * Every button is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
