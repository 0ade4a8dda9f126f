package unnamed;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.BoatOwnerVesselMonitorActivity;

/**
 * The warning dialog's cancel button: any touch closes the dialog, and the touch still reaches the
 * button.
 */
public class WarningCancelTouchListener implements View.OnTouchListener {
    public final AlertDialog dialog;

    public WarningCancelTouchListener(BoatOwnerVesselMonitorActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        dialog.dismiss();
        // Returning false leaves the event unconsumed, so the button still gets it. The dismiss
        // runs for each event this listener is given, down and up alike.
        return false;
    }
}
