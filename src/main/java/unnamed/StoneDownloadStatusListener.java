/*
 * Dialog click handler whose click does nothing; the stone download task passed in is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadDataActivity;

public class StoneDownloadStatusListener
	implements DialogInterface.OnClickListener {

	public StoneDownloadStatusListener(DownloadDataActivity.StoneDownloadTask stoneDownloadTask) {

	}

	@Override
	public void onClick(DialogInterface dialog,int which) {
	}
}
