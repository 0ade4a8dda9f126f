/*
 * Dialog button handler that takes no action; the download task passed to it is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TraditionalDataDownloadActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
	public NoOpDialogListener(TraditionalDataDownloadActivity.MyStoneDownloadTask task) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
