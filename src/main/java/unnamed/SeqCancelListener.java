package unnamed;

import android.content.DialogInterface;

import com.rennobex.BluetoothGPSConfig;

/**
 * The CANCEL button of the TV activation dialog: closes the dialog, the device stays inactive.
 */
public class SeqCancelListener implements DialogInterface.OnClickListener {
    public final BluetoothGPSConfig activity;

    public SeqCancelListener(BluetoothGPSConfig activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dismiss, not cancel, so a cancel listener of the dialog does not run.
        dialog.dismiss();
    }
}
