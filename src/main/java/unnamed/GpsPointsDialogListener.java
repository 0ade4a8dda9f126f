package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsPointsListActivity;

public class GpsPointsDialogListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is ignored, and clicks do nothing.
	 */
	public GpsPointsDialogListener(GpsPointsListActivity gpsPointsListActivity) {
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	}
}
