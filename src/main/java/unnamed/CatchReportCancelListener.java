package unnamed;

import android.content.DialogInterface;

import com.rennobex.CatchReportActivity;

public class CatchReportCancelListener implements DialogInterface.OnClickListener {

	public CatchReportCancelListener(CatchReportActivity catchReportActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel also fires the dialog's cancel listener, if one is set, before dismissing.
		dialog.cancel();
	}
}
