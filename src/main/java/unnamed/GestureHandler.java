/*
 * Callback contract for touch gestures: down, up, tap, double-tap, long-press, scroll,
 * pinch-scroll and fling, where tap and double-tap also receive TouchGestureDetector's
 * GestureCallback.
 */
package unnamed;

import android.view.MotionEvent;

public interface GestureHandler {
    void onDoubleTap(MotionEvent motionEvent, TouchGestureDetector.GestureCallback gestureCallback);
    void onDown(MotionEvent motionEvent);
    void onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2);
    void onLongPress(MotionEvent motionEvent);
    void onPinchScroll(MotionEvent motionEvent, float f, float f2);
    void onScroll(MotionEvent motionEvent, float f, float f2);
    void onTap(MotionEvent motionEvent, TouchGestureDetector.GestureCallback gestureCallback);
    void onUp(MotionEvent motionEvent);
}
