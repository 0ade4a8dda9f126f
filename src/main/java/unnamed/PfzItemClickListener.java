/*
 * On a tap it dismisses the dialog, reads the tapped item from the adapter, stores its latitude
 * and longitude as the float preferences nav_lat and nav_lng, and then asks the activity to open
 * GPS recording.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rennobex.FishTrackerApplication;
import com.rennobex.HomeActivity;

/**
 * A zone picked in the home screen's list becomes the navigation target, and GPS recording
 * starts.
 */
public class PfzItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeActivity activity;
    public final AlertDialog dialog;
    public final HomeActivity.PointListAdapter adapter;

    public PfzItemClickListener(HomeActivity activity, AlertDialog dialog, HomeActivity.PointListAdapter adapter) {
        this.activity = activity;
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // Each adapter item must be a RoutePoint, or a subclass such as PfzPoint, for this cast to
        // succeed.
        RoutePoint point = (RoutePoint) adapter.getItem(position);
        FishTrackerApplication.putFloatPref("nav_lat", point.latitude);
        FishTrackerApplication.putFloatPref("nav_lng", point.longitude);
        // The target is stored before this call, so the preferences already hold it when recording
        // opens.
        activity.openGpsRecording();
    }
}
