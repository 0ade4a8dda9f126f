package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.BoatOwnerVesselMonitorActivity;
import com.rennobex.FishDepartmentHomeActivity;

/**
 * Opens the vessel monitor for a trip of the "at sea" list, as the other trip lists do: the trip id
 * as "extra" and its user id as "extra1".
 */
public class SeaListItemClickListener implements AdapterView.OnItemClickListener {
    public final FishDepartmentHomeActivity activity;

    public SeaListItemClickListener(FishDepartmentHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes seaAdapter directly, so the list must have no header rows, and its
        // items must be Expedition objects for the cast.
        Expedition trip = (Expedition) activity.seaAdapter.getItem(position);
        Intent intent = new Intent(activity, BoatOwnerVesselMonitorActivity.class);
        intent.putExtra("extra", trip.id);
        // Same keys as the other trip lists, so BoatOwnerVesselMonitorActivity reads them alike.
        intent.putExtra("extra1", trip.userId);
        activity.startActivity(intent);
    }
}
