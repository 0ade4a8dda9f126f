/*
 * Dialog click handler that performs no action; any effect of the button press comes from the
 * dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.GpsTVPointsListActivity;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	public EmptyDialogClickListener(final GpsTVPointsListActivity.ShareStonesTask task) {}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
