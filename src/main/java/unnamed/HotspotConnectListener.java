package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

import com.rennobex.HotspotClientActivity;

public class HotspotConnectListener implements WifiP2pManager.ActionListener {

    /**
     * The activity is ignored, and both results do nothing.
     */
    public HotspotConnectListener(HotspotClientActivity activity) {
    }

    public void onFailure(int paramInt) {
    }

    public void onSuccess() {
    }
}
