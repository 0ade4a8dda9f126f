/*
 * Dialog click handler whose click does nothing; the download task passed in is not stored.
 */
package unnamed;

import android.content.DialogInterface;

public class DownloadStatusListener
	implements DialogInterface.OnClickListener {

	public DownloadStatusListener(BaseActivity.DepthDownloadTask depthDownloadTask) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
