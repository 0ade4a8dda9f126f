/*
 * Closes the port position dialog on any touch of its back button, whatever the event's action;
 * nothing typed in it is saved.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.BluetoothGPSConfig;

/**
 * The back button of the port position dialog: closes it without saving.
 */
public class AddStoneBackTouchListener implements View.OnTouchListener {
    public final BluetoothGPSConfig config;
    public final AlertDialog dialog;

    public AddStoneBackTouchListener(BluetoothGPSConfig config, AlertDialog dialog) {
        this.config = config;
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dialog.dismiss();
        // Returning false leaves the touch unconsumed, so the button still gets its own handling
        // of the event.
        return false;
    }
}
