package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsTVPointsListActivity;

/**
 * Dialog button handler that resets the list and reloads the GPS TV points; the button index is
 * ignored.
 */
public class GpsTvPointsClickListener implements DialogInterface.OnClickListener {
	public final GpsTVPointsListActivity activity;

	public GpsTvPointsClickListener(GpsTVPointsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.prepareRefresh();
		// prepareRefresh runs first so the list is reset before the background reload starts.
		activity.new RefreshTask(null).execute();
	}
}
