/*
 * Bridges the platform's Wi-Fi P2P broadcasts to one WifiP2pListener. onReceive branches on the
 * intent action and ignores any action other than the three it checks. State and connection
 * changes are answered at once from the intent's extras. A peer change first signals the event,
 * then calls requestPeers on the held manager and channel, and the peer list reaches the listener
 * later through that callback.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Turns the Wi-Fi P2P broadcasts into the listener's calls: the state into READY / NOT_READY, a
 * peer change into PEERS_CHANGED and the new peer list, a connection change into WIFI_CONNECTED
 * with the connection info and group owner, or WIFI_DISCONNECTED.
 */
public class WifiP2pReceiver extends BroadcastReceiver {

    /**
     * Used only to ask for the current peer list after a peer change.
     */
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    /**
     * Receives every call this receiver makes, in the order the branches below issue them.
     */
    public final WifiP2pListener listener;

    public WifiP2pReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiP2pListener listener) {
        this.manager = manager;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // When the extra is missing, the state defaults to -1. Any value other than ENABLED,
            // including -1 and DISABLED, therefore maps to NOT_READY.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            listener.onDeviceChanged(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED ? WifiDirectEvent.READY : WifiDirectEvent.NOT_READY);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // The listener sees PEERS_CHANGED before it has the list. The list arrives only when
            // requestPeers answers, so code in onDeviceChanged must not expect fresh peers yet.
            listener.onDeviceChanged(WifiDirectEvent.PEERS_CHANGED);
            manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peers) {
                    listener.onPeersAvailable(peers);
                }
            });
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // A missing NetworkInfo extra is treated the same as a disconnected one.
            if (networkInfo != null && networkInfo.isConnected()) {
                listener.onDeviceChanged(WifiDirectEvent.WIFI_CONNECTED);
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                // The first argument is true only when info is present and groupFormed is set.
                // Both info and the owner may be null when their extras are absent.
                listener.onConnectionInfoAvailable(info != null && info.groupFormed, info, group == null ? null : group.getOwner());
            } else {
                listener.onDeviceChanged(WifiDirectEvent.WIFI_DISCONNECTED);
            }
        }
    }
}
