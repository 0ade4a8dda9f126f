/*
 * Dismisses the popup on any touch event on the view it is attached to.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.rennobex.PfzActivity;

public class PopupDismissTouchListener2 implements View.OnTouchListener {
    public final PopupWindow popup;
    
    public PopupDismissTouchListener2(PfzActivity activity, PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.popup.dismiss();
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
