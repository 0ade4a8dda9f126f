/*
 * Closes the given AlertDialog on any click. The fragment argument is accepted but not stored.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {

	public final AlertDialog dialog;

	public DismissClickListener(TrackMapFragment trackMapFragment, AlertDialog dialog) {
		this.dialog = (dialog);
	}

	public void onClick(View paramView) {
		dialog.dismiss();
	}
}
