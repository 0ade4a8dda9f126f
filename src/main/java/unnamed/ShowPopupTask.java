package unnamed;

import android.view.Gravity;
import android.view.View;

/**
 * Shows the popup at the top of the screen, optionally fading it in from transparent.
 */
public class ShowPopupTask implements Runnable {
    public final AnimatorHolder popup;

    public ShowPopupTask(AnimatorHolder popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        popup.popupWindow.showAtLocation(popup.contentView, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        // Stops any running fade first so its end handler cannot clear the new animation.
        popup.stopAnimation();
        if (popup.shouldAnimate()) {

            popup.contentView.setAlpha(0);

            ViewAnimation animation = ViewCompatUtils.animate(popup.contentView);
            animation.alpha(1);
            popup.fadeAnimation = animation;

            ViewAnimation fadeAnimation = popup.fadeAnimation;
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View v) {
                    popup.contentView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(View v) {
                    popup.contentView.setAlpha(1);
                    // Detaches the listener and drops the reference so the finished animation is
                    // not reused.
                    popup.fadeAnimation.setListener(null);
                    popup.fadeAnimation = null;
                }

            };
            // the listener is only attached while the animated view is still alive
            View view = fadeAnimation.viewRef.get();
            if (view != null) {
                fadeAnimation.applyListener(view, listener);
            }
        }
        else {
            // Without animation the view is shown fully opaque at once.
            popup.contentView.setAlpha(1);
            popup.contentView.setVisibility(View.VISIBLE);
        }
    }

}
