/*
 * Dismisses the given popup window on any touch and returns false, so the touch is not consumed
 * and the view still handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissTouchListener3 implements View.OnTouchListener {

    public final PopupWindow window;

    public PopupDismissTouchListener3(TrackMapFragment parent, PopupWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        window.dismiss();
        return false;
    }
}
