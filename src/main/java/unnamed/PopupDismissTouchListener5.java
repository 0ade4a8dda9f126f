/*
 * Dismisses the popup on any touch of the view it is set on.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissTouchListener5
    implements android.view.View.OnTouchListener
{

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        popup.dismiss();
        // Returning false lets the view go on handling the same touch.
        return false;
    }

    public final PopupWindow popup;

    /**
     * The fragment argument is not kept.
     */
    public PopupDismissTouchListener5(TrackMapFragment2 trackmapfragment2, PopupWindow popupwindow)
    {
        popup = popupwindow;
    }
}
