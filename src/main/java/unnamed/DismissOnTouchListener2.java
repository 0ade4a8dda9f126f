/*
 * Dismisses a popup window on any touch of the view it is attached to; returning false leaves the
 * event unconsumed so the view still handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class DismissOnTouchListener2 implements View.OnTouchListener {
    public final PopupWindow popup;

    public DismissOnTouchListener2(TrackMapFragment owner, PopupWindow popup) {
        super();
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.popup.dismiss();
        return false;
    }
}
