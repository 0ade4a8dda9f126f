/*
 * Reports the outcome of a Wi-Fi Direct connect request by setting the activity's status text to a
 * connected or failed message naming the activity's current device.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.rennobex.HotspotClientActivity;

public class HotspotConnectionListener implements WifiP2pManager.ActionListener {

    public final HotspotClientActivity activity;

    public HotspotConnectionListener(HotspotClientActivity hotspotClientActivity) {
    	this.activity = hotspotClientActivity;
    }

    @Override
    public void onFailure(int i) {
        this.activity.setStatusText(UiUtils.newStringBuilder("Connection to ").append(this.activity.device.deviceName).append(" failed").toString());
    }

    @Override
    public void onSuccess() {
        this.activity.setStatusText(UiUtils.newStringBuilder("Connected to ").append(this.activity.device.deviceName).toString());
    }
}
