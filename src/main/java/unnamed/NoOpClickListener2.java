/*
 * Dialog click listener that takes no action on any button click, leaving only the dialog's own
 * handling.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TraditionalTrackActivity;

public class NoOpClickListener2 implements DialogInterface.OnClickListener {
	public NoOpClickListener2(TraditionalTrackActivity.BackupShareTask handler) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 何もしない
	}
}
