/*
 * Closes the popup on any touch of the view and returns false, so the touch is not consumed and
 * other handling still receives it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class DismissPopupTouchListener implements View.OnTouchListener {
	public final PopupWindow popup;

	public DismissPopupTouchListener(TrackMapFragment2 activity, PopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		popup.dismiss();
		return false;
	}
}
