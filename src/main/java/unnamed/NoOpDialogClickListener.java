/*
 * Dialog button listener that does nothing on click; the download task passed to its constructor
 * is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TraditionalDataDownloadActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener(TraditionalDataDownloadActivity.SelectedTrackDownloadTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
