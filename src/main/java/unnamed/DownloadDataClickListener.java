package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadDataActivity;

public class DownloadDataClickListener
	implements DialogInterface.OnClickListener {

	public DownloadDataClickListener(DownloadDataActivity.StoneDownloadTask stoneDownloadTask) {

	}

	/**
	 * Takes no action for any button.
	 */
	@Override
	public void onClick(DialogInterface dialog,int which) {
	}
}
