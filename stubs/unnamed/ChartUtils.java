package unnamed;

import android.view.View;

/**
 * Stand-in for MPAndroidChart's Utils (the library is not served), under the name the renderers
 * and the pie/radar touch listener use; the measures come from ChartTextUtils.
 */
public class ChartUtils extends ChartTextUtils {

    /** The angle brought into 0..360. */
    public static float normalizeAngle(float angle) {
        while (angle < 0f) {
            angle += 360f;
        }
        return angle % 360f;
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
