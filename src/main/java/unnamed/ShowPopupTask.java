/*
 * Shows a popup window across the top of the screen and, when the holder asks for it, fades the
 * popup's view in from transparent to opaque. Any animation already running on the holder is
 * stopped first, and the new one is kept in the holder until it ends.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public class ShowPopupTask implements Runnable {
    public final AnimatorHolder popup;

    public ShowPopupTask(AnimatorHolder popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // The popup is placed before the fade is set up, so the view starts at alpha 0 and is made
        // visible when the animation starts.
        popup.popupWindow.showAtLocation(popup.view, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        popup.stopAnimation();
        if (popup.shouldAnimate()) {

            popup.view.setAlpha(0);

            ViewAnimator animation = new ViewAnimator(popup.view);
            animation.alpha(1);
            popup.animation = animation;

            ViewAnimator fadeAnimation = popup.animation;
            ViewPropertyAnimatorListenerAdapter listener = new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View v) {
                    popup.view.setVisibility(View.VISIBLE);
                }

                // Forces the final alpha and clears the holder's reference, so the holder no
                // longer points at a finished animation.
                @Override
                public void onAnimationEnd(View v) {
                    popup.view.setAlpha(1);
                    popup.animation.setListener(null);
                    popup.animation = null;
                }

            };
            // the listener is only attached while the animated view is still alive
            View view = fadeAnimation.viewRef.get();
            if (view != null) {
                fadeAnimation.applyListener(view, listener);
            }
        }
        else {
            // Without animation, the view is made fully opaque and visible at once.
            popup.view.setAlpha(1);
            popup.view.setVisibility(View.VISIBLE);
        }
    }

}
