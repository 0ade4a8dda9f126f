package unnamed;

import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;

import com.rennobex.HotspotServerActivity;

/**
 * Result of a peer discovery the hotspot server starts. The peers themselves arrive by the
 * WIFI_P2P_PEERS_CHANGED broadcast; a refused discovery stops the spinner.
 */
public class DiscoverPeersListener implements WifiP2pManager.ActionListener {

    public final HotspotServerActivity activity;

    public DiscoverPeersListener(HotspotServerActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing to do here; the peers arrive with the peers-changed broadcast.
     */
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int reason) {
        // INVISIBLE hides the spinner but keeps its layout space. The reason is not shown.
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
