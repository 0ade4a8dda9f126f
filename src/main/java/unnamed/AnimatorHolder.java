package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import androidx.core.view.ViewCompat;

/**
 * A popup shown with a fade-in: the popup window, its content view and the running fade.
 */
public class AnimatorHolder {
    public PopupWindow popupWindow;
    public View view;
    /**
     * Kept so a later show can cancel a fade still running.
     */
    public ViewAnimator animation;

    /** Cancels a fade still running, so its end cannot touch a newer one. */
    public void stopAnimation() {
        if (animation != null) {
            animation.cancel();
        }
    }

    /** A fade is only worth running once the view's window has been laid out. */
    public boolean shouldAnimate() {
        // A null view means there is nothing to fade.
        return view != null && ViewCompat.isLaidOut(view.getRootView());
    }
}
