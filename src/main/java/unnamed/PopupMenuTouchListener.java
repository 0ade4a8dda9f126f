package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.rennobex.FishTrackerApplication;
import com.rennobex.model.BuoyTrackPoint;

/**
 * Touch handler for a marker-type popup. When the adapter's lastIndex is zero or more, it adds a
 * float point for that index, updates the float button's icon, and saves menuOption to the
 * "menu_options" preference. The popup is dismissed in every case. The handler always returns
 * false, so the touch is not consumed.
 */
public class PopupMenuTouchListener implements View.OnTouchListener {

    public final TrackMapFragment2.MarkerTypeAdapter item;
    public final TrackMapFragment2 host;
    public final PopupWindow popupWindow;

    public PopupMenuTouchListener(TrackMapFragment2 trackMapFragment, TrackMapFragment2.MarkerTypeAdapter adap, PopupWindow window) {
        this.host = trackMapFragment;
        this.item = adap;
        this.popupWindow = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int index = this.item.lastIndex;
        // A negative lastIndex only closes the popup, without adding a point or saving anything.
        if (index < 0) {
            this.popupWindow.dismiss();
            return false;
        }

        this.host.addFloatPoint(index);
        TrackMapFragment2 trackMapFragment2 = this.host;
        // The icon and the saved preference both read host.menuOption after addFloatPoint has run,
        // so they reflect whatever value it leaves there.
        trackMapFragment2.markFloatButton.setImageResource(BuoyTrackPoint.iconForType(trackMapFragment2.menuOption));
        FishTrackerApplication.putIntPref("menu_options", this.host.menuOption);
        this.popupWindow.dismiss();
        return false;
    }
}
