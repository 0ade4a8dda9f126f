/*
 * On any touch, adds a buoy point for the adapter's last position when that position is not
 * negative, then closes the popup; returning false leaves the event unconsumed, so the touched
 * view still receives it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.rennobex.PfzActivity;

public class PopupDismissTouchListener implements View.OnTouchListener {
	public final PfzActivity activity;
	public final PfzActivity.MarkerTypeAdapter item;
	public final PopupWindow popupWindow;

	public PopupDismissTouchListener(
			final PfzActivity activity,
			final PfzActivity.MarkerTypeAdapter item,
			final PopupWindow popupWindow) {
		this.activity = activity;
		this.item = item;
		this.popupWindow = popupWindow;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		int lastPosition = item.lastPosition;
		// A negative lastPosition, for example -1, skips adding the point, but the popup still
		// closes.
		if (lastPosition >= 0) {
			PfzActivity.addBuoyPoint(activity, lastPosition);
		}

		popupWindow.dismiss();
		return false;
	}
}
