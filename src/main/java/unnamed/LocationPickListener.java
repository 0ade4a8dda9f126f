/*
 * Handles a tap in a dialog list of points: it closes the dialog, saves the chosen point as the
 * navigation target in app preferences and opens GPS recording.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.HomeTVActivity;

public class LocationPickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final HomeTVActivity activity;
    public final HomeTVActivity.PfzListAdapter locations;

    public LocationPickListener(HomeTVActivity activity, AlertDialog dialog, HomeTVActivity.PfzListAdapter locations) {
        super();
        this.activity = activity;
        this.dialog = dialog;
        this.locations = locations;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
        this.dialog.dismiss();
        // which indexes locations.points directly, so the rows shown must follow the order of that
        // list.
        PfzPoint nearest = this.locations.points.get(which);
        // Both coordinates are stored before openGpsRecording is called.
        FishTrackerApplication.putFloatPref("nav_lat", nearest.latitude);
        FishTrackerApplication.putFloatPref("nav_lng", nearest.longitude);
        this.activity.openGpsRecording();
    }
}
