/*
 * Dismisses the given alert dialog on any touch of the view it is set on.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.rennobex.VesselMonitorActivity;

public class VesselDismissTouchListener
    implements android.view.View.OnTouchListener
{

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        dialog.dismiss();
        // Returns false so the touch is not consumed and reaches the view's own handling.
        return false;
    }

    public final AlertDialog dialog;

    /**
     * The activity argument is not kept.
     */
    public VesselDismissTouchListener(VesselMonitorActivity vesselmonitoractivity1, AlertDialog alertdialog)
    {
        dialog = alertdialog;
    }
}
