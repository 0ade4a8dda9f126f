/*
 * Touch listener for a map popup: any touch hands the anchor view to TrackMapFragment.saveStone
 * and then dismisses the popup.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupTouchDismissListener2 implements View.OnTouchListener {
	public final View anchorView;
	public final PopupWindow popupWindow;
	public final TrackMapFragment owner;
	public PopupTouchDismissListener2(TrackMapFragment trackMapFragment, View anchorView, PopupWindow popupWindow) {

		this.owner = trackMapFragment;
		this.anchorView = anchorView;
		this.popupWindow = popupWindow;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TrackMapFragment.saveStone(owner, anchorView);
		popupWindow.dismiss();
		// Returning false leaves the event unconsumed, so it still reaches other handlers.
		return false;
	}
}
