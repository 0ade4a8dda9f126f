/*
 * Closes the given AlertDialog when its view is clicked; the activity argument is not kept.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.TVTrackListActivity;

public class CancelDialogListener2 implements View.OnClickListener {
	public final AlertDialog dialog;

	public CancelDialogListener2(TVTrackListActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
