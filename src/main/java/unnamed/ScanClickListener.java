package unnamed;

import android.view.View;

import com.rennobex.BluetoothActivity;

/**
 * The scan button of the Bluetooth device list: starts a discovery of nearby devices.
 */
public class ScanClickListener implements View.OnClickListener {
    public final BluetoothActivity activity;

    public ScanClickListener(BluetoothActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A static call that takes the activity; each tap asks for a new discovery.
        BluetoothActivity.startDiscovery(activity);
    }
}
