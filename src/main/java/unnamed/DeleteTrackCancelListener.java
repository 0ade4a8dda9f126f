package unnamed;

import android.content.DialogInterface;

import com.rennobex.ManageTraditionalTrackActivity;

/**
 * No button of the main track delete confirmation: nothing is deleted and the activity argument
 * is not kept.
 */
public class DeleteTrackCancelListener implements DialogInterface.OnClickListener {
	/**
	 * The activity is accepted and ignored; the dialog closes by itself.
	 */
	public DeleteTrackCancelListener(ManageTraditionalTrackActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
