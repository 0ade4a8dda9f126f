/*
 * Positions a view by calling View.setLeftTopRightBottom directly. After the first
 * NoSuchMethodError the static flag stops all later attempts for the rest of the process, so later
 * calls do nothing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewBoundsHelper extends ViewLayoutImpl {

    public static boolean supportsLeftTopRightBottom;

    static {
        supportsLeftTopRightBottom = true;
    }

    @Override
    @SuppressLint("NewApi")
    public void setBounds(View view, int left, int top, int right, int bottom) {
        if (supportsLeftTopRightBottom) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                supportsLeftTopRightBottom = false;
            }
        }
    }
}
