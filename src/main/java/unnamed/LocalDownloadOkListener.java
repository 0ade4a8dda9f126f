package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadLocationActivity;

/**
 * Ok button of the download status dialog: takes no action, the dialog closes.
 */
public class LocalDownloadOkListener implements DialogInterface.OnClickListener {

	/**
	 * The task is accepted but not kept, since the button has nothing to do.
	 */
	public LocalDownloadOkListener(DownloadLocationActivity.LocalDownloadTask task) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
