/*
 * Closes the given AlertDialog when its view is clicked; the fragment passed in is not kept.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissDialogListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public DismissDialogListener(TrackMapFragment activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
