/*
 * Click listener that dismisses the AlertDialog passed to its constructor whenever any view it is
 * attached to is clicked.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissAlertOnClickListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public DismissAlertOnClickListener(final TrackMapFragment activity,
			final AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}

}
