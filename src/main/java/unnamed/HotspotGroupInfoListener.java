/*
 * Receives the current Wi-Fi Direct group info and, when this device is the group owner, asks the
 * activity's WifiP2pManager to remove that group.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.rennobex.HotspotServerActivity;

public class HotspotGroupInfoListener implements WifiP2pManager.GroupInfoListener {

    public final HotspotServerActivity activity;

    public HotspotGroupInfoListener(HotspotServerActivity activity){
        this.activity = activity;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        // A null group means no group exists; the activity's manager and channel must also be set,
        // otherwise no removal is requested.
        if (group != null && activity.manager != null && activity.channel != null && group.isGroupOwner()) {
            // Both result callbacks are empty, so neither success nor a failure reason is acted
            // on.
            activity.manager.removeGroup(activity.channel, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        }
    }
}
