/*
 * On click, opens the vessel monitor activity with the expedition's id under "extra" and its user
 * id under "extra1".
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.rennobex.BoatOwnerVesselMonitorActivity;
import com.rennobex.ExpeditionListActivity;

public class VesselMonitorClickListener implements View.OnClickListener {
    public final ExpeditionListActivity activity;
    public final Expedition expedition;

    public VesselMonitorClickListener(ExpeditionListActivity activity, Expedition expedition) {
        this.activity = activity;
        this.expedition = expedition;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, BoatOwnerVesselMonitorActivity.class);
        // The receiving activity must read these same keys, and the value types must match on both
        // sides.
        intent.putExtra("extra", expedition.id);
        intent.putExtra("extra1", expedition.userId);
        activity.startActivity(intent);
    }
}
