/*
 * Starts, tracks and cancels a set of ViewAnimator items as one unit, applying a shared duration
 * and interpolator to each item's view before starting it. One shared adapter counts the per-view
 * end callbacks and passes one start and one end per run to the group listener. It resets its
 * counters when the last item ends. The running flag gates start3 and cancel, so a repeated call
 * does nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class AnimatorGroup {

    public final ArrayList<ViewAnimator> animators = new ArrayList<>();

    /**
     * A negative value leaves each view's own duration untouched; only 0 or more is applied.
     */
    public long duration = -1;
    public Interpolator interpolator;

    public ViewPropertyAnimatorListener listener;
    public boolean running;

    /**
     * Every item shares this one adapter, so its counters span the whole group rather than a
     * single view.
     */
    public final ViewPropertyAnimatorListenerAdapter animatorListener = new ViewPropertyAnimatorListenerAdapter() {

        public boolean started = false;
        public int endCount = 0;

        @Override
        public void onAnimationEnd(View view) {
            endCount = endCount + 1;

            // With three items, the third end callback reaches size 3, fires the group end once
            // and resets, so the next run counts from zero.
            if(endCount == animators.size()) {
                ViewPropertyAnimatorListener l = listener;
                if(l != null) {
                    l.onAnimationEnd(null);
                }

                endCount = 0;
                started = false;
                running = false;
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // Each item reports its own start; this flag lets only the first one reach the group
            // listener in a run.
            if(started) {
                return;
            }
            started = true;
            ViewPropertyAnimatorListener l = listener;
            if(l != null) l.onAnimationStart(null);
        }
    };

    public void cancel() {
        if(!running) {
            return;
        }

        for(ViewAnimator item : animators) {
            item.cancel();
        }

        running = false;
    }

    public void start3() {
        if(running) {
            return;
        }

        for(ViewAnimator item : animators) {

            if(duration >= 0) {
                View v = item.viewRef.get();
                if(v != null) {
                    v.animate().setDuration(duration);
                }
            }

            if(interpolator != null) {
                View v = item.viewRef.get();
                if(v != null) {
                    v.animate().setInterpolator(interpolator);
                }
            }

            // The shared adapter is attached only when a group listener exists, so without one
            // nothing counts the ends.
            if(listener != null) {
                item.setListener(animatorListener);
            }

            View v = item.viewRef.get();
            if(v != null) {
                v.animate().start();
            }
        }

        running = true;
    }
}
