/*
 * On Yes, closes the end-of-trip dialog, puts the activity into its loading state and only then
 * starts a fresh SubmitReportTask, which sends the report.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.CatchReportActivity;

/**
 * Yes of the end-of-trip question: sends the catch report.
 */
public class ConfirmReportListener implements DialogInterface.OnClickListener {
	public final CatchReportActivity activity;

	public ConfirmReportListener(CatchReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showLoading();
		activity.new SubmitReportTask().execute();
	}
}
