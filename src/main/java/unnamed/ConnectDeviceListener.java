package unnamed;

import android.content.DialogInterface;

import com.rennobex.BluetoothGPSConfig;
import com.rennobex.models.Hardware;

/**
 * Dialog click handler that connects to the given hardware whichever button was pressed.
 */
public class ConnectDeviceListener implements DialogInterface.OnClickListener {
    public final Hardware hardware;
    public final BluetoothGPSConfig activity;

    public ConnectDeviceListener(BluetoothGPSConfig activity, Hardware hardware) {
        super();
        this.activity = activity;
        this.hardware = hardware;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showProgress();
        // The progress shows first. The task then receives the device token as its only
        // argument.
        this.activity.new ActivateDeviceTask().execute(new String[]{this.hardware.deviceToken});
    }
}
