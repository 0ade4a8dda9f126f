/*
 * Click listener that dismisses the AlertDialog handed to its constructor, whichever view was
 * clicked; the dialog reference stays fixed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.TVTrackListActivity;

public class DismissAlertButtonListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public DismissAlertButtonListener(TVTrackListActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
