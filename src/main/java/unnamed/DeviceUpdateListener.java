/*
 * When the dialog button is pressed, shows the activity's progress indicator and starts a
 * ResetDeviceTask for the stored hardware.
 */
package unnamed;

import android.content.DialogInterface;

import com.rennobex.DeviceUpdateActivity;
import com.rennobex.models.Hardware;

public class DeviceUpdateListener implements DialogInterface.OnClickListener {
    public final DeviceUpdateActivity activity;
    public final Hardware hardware;

    public DeviceUpdateListener(DeviceUpdateActivity activity, Hardware hardware) {
        this.activity = activity;
        this.hardware = hardware;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        activity.showProgress();
        // ResetDeviceTask is an inner class of the activity, so it is created through the activity
        // instance. The hardware is passed as its execute argument.
        activity.new ResetDeviceTask().execute(this.hardware);
    }
}
