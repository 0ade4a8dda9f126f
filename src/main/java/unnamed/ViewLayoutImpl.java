package unnamed;

import android.view.View;

/**
 * Sets a view's bounds edge by edge; ViewBoundsHelper does it in one platform call where it can.
 */
public class ViewLayoutImpl {
    public void setBounds(View view, int left, int top, int right, int bottom) {
        // Each call sets one edge, so between calls the view holds a mix of old and new bounds.
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }
}
