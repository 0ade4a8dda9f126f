/*
 * Closes the popup window on every touch event; returning false lets the touched view keep
 * processing the same event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupTouchDismissListener implements View.OnTouchListener {

    public final PopupWindow window;

    public PopupTouchDismissListener(TrackMapFragment2 parent, PopupWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        window.dismiss();
        return false;
    }
}
