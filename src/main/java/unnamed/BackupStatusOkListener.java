package unnamed;

import android.content.DialogInterface;

import com.rennobex.TVTrackListActivity;

/**
 * Ok button of the track backup and sharing status dialog; the dialog closes itself and the task
 * argument is not kept.
 */
public class BackupStatusOkListener implements DialogInterface.OnClickListener {
	public BackupStatusOkListener(TVTrackListActivity.BackupShareTask task) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
