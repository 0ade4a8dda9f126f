/*
 * Closes the catch log's position picker dialog; the activity argument is not kept.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.rennobex.CatchLogActivity;

/**
 * Closes the catch log's position picker.
 */
public class DoneClickListener implements View.OnClickListener {
	public final AlertDialog dialog;

	public DoneClickListener(CatchLogActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Nothing is saved here; the button only closes the picker.
		dialog.dismiss();
	}
}
