/*
 * Dialog click handler whose onClick does nothing and which keeps nothing from the task passed to
 * its constructor.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.DownloadLocationActivity;

public class SharedDownloadOkListener implements DialogInterface.OnClickListener {

    public SharedDownloadOkListener(DownloadLocationActivity.SharedDownloadTask task) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
