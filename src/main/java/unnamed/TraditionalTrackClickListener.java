/*
 * Dialog click handler that does nothing; any effect of the button press comes from the dialog
 * itself.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.TraditionalTrackActivity;

public class TraditionalTrackClickListener implements DialogInterface.OnClickListener {
	public TraditionalTrackClickListener(final TraditionalTrackActivity activity) {
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
