package unnamed;

import android.content.DialogInterface;

import com.rennobex.ManageTraditionalTrackActivity;

/**
 * OK button of the sequence number alert shown after a track is made; the dialog closes itself
 * and the activity argument is not kept.
 */
public class SeqAlertOkListener implements DialogInterface.OnClickListener {
	public SeqAlertOkListener(ManageTraditionalTrackActivity activity) {
	}

	/**
	 * Nothing to do: an AlertDialog button closes its dialog once the listener returns.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
