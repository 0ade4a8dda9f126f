/*
 * Callbacks for Wi-Fi Direct events: available peer lists, device changes, and connection info
 * with the group state and the owner device.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

public interface WifiP2pListener  {

    void onPeersAvailable(WifiP2pDeviceList peers);

    void onDeviceChanged(WifiDirectEvent event);

    void onConnectionInfoAvailable(boolean groupFormed, WifiP2pInfo info, WifiP2pDevice owner);

}
