/*
 * Touch listener for a popup. When the marker adapter has a selected index, it asks the activity's
 * bound service to seek to the next buoy track sequence for that index and shows an alert with
 * that sequence. The popup is dismissed on every touch either way.
 */
package unnamed;

import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.rennobex.FishTrackerApplication;
import com.rennobex.HomeActivity;
import com.rennobex.model.BuoyTrackPoint;

public class BuoyTrackTouchListener implements View.OnTouchListener {

    public final HomeActivity activity;
    public final HomeActivity.MarkerTypeAdapter marker;
    public final PopupWindow popupWindow;

    public BuoyTrackTouchListener(HomeActivity activity,
            HomeActivity.MarkerTypeAdapter marker, PopupWindow popupWindow) {
        this.activity = activity;
        this.marker = marker;
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (marker.lastIndex >= 0) {
            BuoyTrackPoint point = FishTrackerApplication.database.getLatestBuoyPoint();
            // The sequence continues from the latest stored point, so latest seq 41 gives 42; with
            // no stored point it starts at 1.
            long seq = 1;
            if (point != null) {
                seq = point.seq + 1;
            }
            if (activity.service != null) {
                try {
                    activity.service.seek(seq, marker.lastIndex);
                    activity.showSeqAlert(seq);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        popupWindow.dismiss();
        return false;
    }
}
