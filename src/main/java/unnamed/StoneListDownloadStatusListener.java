package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadDataActivity;

/**
 * Ok button of the download status dialog: takes no action, the dialog closes.
 */
public class StoneListDownloadStatusListener implements DialogInterface.OnClickListener {

	/**
	 * The task is neither stored nor used.
	 */
	public StoneListDownloadStatusListener(DownloadDataActivity.StoneListDownloadTask task) {
	}

	/**
	 * Every button is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
