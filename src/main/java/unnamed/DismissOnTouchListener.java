/*
 * Touch handler that dismisses its popup window on any touch on the view it is attached to.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class DismissOnTouchListener implements View.OnTouchListener {

    public final PopupWindow popupWindow;

    public DismissOnTouchListener(TrackMapFragment2 fragment, PopupWindow popupWindow){
        this.popupWindow = popupWindow;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        popupWindow.dismiss();
        // Returning false leaves the event unconsumed, so the view still handles the touch.
        return false;
    }
}
