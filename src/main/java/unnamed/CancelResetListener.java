package unnamed;

import android.content.DialogInterface;

import com.rennobex.DeviceUpdateActivity;

/**
 * The No button of the device reset question: closes it, the device stays as it is.
 */
public class CancelResetListener implements DialogInterface.OnClickListener {
    public final DeviceUpdateActivity activity;

    public CancelResetListener(DeviceUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss, not cancel, so a cancel listener on the dialog is not told.
        dialog.dismiss();
    }
}
