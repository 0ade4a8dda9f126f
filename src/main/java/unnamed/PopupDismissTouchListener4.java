/*
 * Dismisses the stored popup on any touch of the view and returns false, so the touch event is not
 * consumed and the view still handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class PopupDismissTouchListener4 implements View.OnTouchListener {
  public final PopupWindow popup;
  public PopupDismissTouchListener4(TrackMapFragment2 f, PopupWindow popup) {
    this.popup = popup;
  }
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    this.popup.dismiss();
    return false;
  }
}
