package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.rennobex.HomeActivity;

/**
 * Closes the marker popup of the home screen without seeking; the touch is not consumed.
 */
public class MarkerCancelTouchListener implements View.OnTouchListener {
    public final PopupWindow popupWindow;

    /**
     * The activity argument is not kept; only the popup is held.
     */
    public MarkerCancelTouchListener(HomeActivity activity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dismissing happens on any touch action, not only a tap.
        popupWindow.dismiss();
        return false;
    }
}
