/*
 * Dismisses the popup on any touch of the attached view and returns false, so the touch is not
 * consumed and goes on to other handlers.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissTouchListener6 implements View.OnTouchListener {

    public final PopupWindow popup;

    public PopupDismissTouchListener6(final TrackMapFragment2 map, final PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        popup.dismiss();
        return false;
    }

}
