/*
 * Dialog button handler that cancels the dialog whichever button is pressed; the activity argument
 * is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.CatchReportActivity;

public class CancelReportListener implements DialogInterface.OnClickListener {

	public CancelReportListener(CatchReportActivity catchReportActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
