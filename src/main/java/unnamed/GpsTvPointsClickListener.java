package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsTVPointsListActivity;

/**
 * Dialog button handler that confirms deleting every listed stone; the button index is ignored.
 */
public class GpsTvPointsClickListener implements DialogInterface.OnClickListener {
	public final GpsTVPointsListActivity activity;

	public GpsTvPointsClickListener(GpsTVPointsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showProgress();
		// The progress shown first is hidden by the task when the deletes are done.
		activity.new DeleteAllTask().execute();
	}
}
