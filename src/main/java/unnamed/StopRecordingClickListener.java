package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.rennobex.FishTrackerApplication;

/**
 * Answers "yes" to the stop question: ends the recording of a set or route, hides the record
 * button and clears the nav_record preference that restores it on resume.
 */
public class StopRecordingClickListener implements DialogInterface.OnClickListener {
    public final TrackMapFragment2 fragment;

    public StopRecordingClickListener(TrackMapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so this listener must be attached only to the confirming button.
        this.fragment.navRecording = false;
        this.fragment.addingWayPoints = false;
        this.fragment.recordButton.setVisibility(View.INVISIBLE);
        // Clearing the preference stops the record button from being restored on the next resume.
        FishTrackerApplication.putBooleanPref("nav_record", false);
        // The dialog is closed explicitly after the state and preference are updated.
        dialog.dismiss();
    }
}
