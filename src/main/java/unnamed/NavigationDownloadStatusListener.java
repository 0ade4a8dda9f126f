package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadDataActivity;

/**
 * Ok button of the download status dialog: takes no action, the dialog closes.
 */
public class NavigationDownloadStatusListener implements DialogInterface.OnClickListener {

	public NavigationDownloadStatusListener(DownloadDataActivity.NavigationDownloadTask task) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
