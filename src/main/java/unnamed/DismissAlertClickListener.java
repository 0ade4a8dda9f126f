/*
 * Click listener that closes the AlertDialog given at construction, no matter which view reports
 * the click.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissAlertClickListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public DismissAlertClickListener(final TrackMapFragment2 activity,
			final AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}

}
