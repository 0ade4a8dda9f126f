/*
 * Animator evaluator that interpolates each edge of a Rect linearly and returns a new Rect for
 * every fraction.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect start = (Rect) startValue;
        Rect end = (Rect) endValue;
        // Each delta is truncated toward zero: left 0 to 10 at fraction 0.55 gives 0 + (int) 5.5 =
        // 5.
        int left = start.left + (int) ((end.left - start.left) * fraction);
        int top = start.top + (int) ((end.top - start.top) * fraction);
        int right = start.right + (int) ((end.right - start.right) * fraction);
        int bottom = start.bottom + (int) ((end.bottom - start.bottom) * fraction);
        return new Rect(left, top, right, bottom);
    }
}
