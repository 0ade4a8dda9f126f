/*
 * Filters a list of nearby items by a direction picked from a dialog row and shows the matches in
 * a second dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class DistanceFilterListener implements AdapterView.OnItemClickListener {
    public final ArrayList items;
    public final AlertDialog dialog;
    public final TrackMapFragment2 owner;

    public DistanceFilterListener(TrackMapFragment2 owner, ArrayList items, AlertDialog dialog) {
        super();
        this.owner = owner;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
        // The row position picks a value in steps of 5: row 18 gives 90, and an item whose
        // truncated bearing from owner.currentLocation, which must be set, is at most 10 from it
        // by GeoFormat.angularDifference is kept.
        int distance = which * 5;
        ArrayList<TrackMapFragment2.NearbyItem> filtered = new ArrayList<TrackMapFragment2.NearbyItem>();
        for (TrackMapFragment2.NearbyItem item : (ArrayList<TrackMapFragment2.NearbyItem>) this.items) {
            int bearing = (int) GeoFormat.bearing(this.owner.currentLocation.getLatitude(), this.owner.currentLocation.getLongitude(), item.latitude, item.longitude);
            if (GeoFormat.angularDifference(distance, bearing) > 10) continue;
            filtered.add(item);
        }
        this.dialog.dismiss();
        this.owner.showBearingStonesDialog(filtered, distance);
    }
}
