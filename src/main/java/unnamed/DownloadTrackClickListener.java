/*
 * Dialog button handler that takes no action when clicked; the download task passed in is not
 * kept.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadTrackActivity;

public class DownloadTrackClickListener implements DialogInterface.OnClickListener {
    public DownloadTrackClickListener(DownloadTrackActivity.DownloadTask downloadTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
