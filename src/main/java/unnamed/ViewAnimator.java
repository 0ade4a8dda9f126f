package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import java.lang.ref.WeakReference;

/**
 * A view's property animation, handed on to androidx.core's ViewPropertyAnimatorCompat, with the
 * animated view kept weakly in viewRef.
 */
public class ViewAnimator {
    public final WeakReference<View> viewRef;
    public final ViewPropertyAnimatorCompat animator;

    public ViewAnimator(View view) {
        // The view is held weakly so that this object alone does not keep it alive.
        viewRef = new WeakReference<>(view);
        animator = ViewCompat.animate(view);
    }

    /**
     * Each setter passes its value to the animator and returns this, so calls chain.
     */
    public ViewAnimator alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimator setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ViewAnimator setListener(ViewPropertyAnimatorListener listener) {
        animator.setListener(listener);
        return this;
    }

    /**
     * Sets the listener that is told of the start, end and cancel of the animation of view.
     */
    public void applyListener(View view, ViewPropertyAnimatorListener listener) {
        // Identity check. A different view, or any live view once the held one is collected,
        // leaves the listener unchanged.
        if (view == viewRef.get()) {
            animator.setListener(listener);
        }
    }

    public void cancel() {
        animator.cancel();
    }
}
