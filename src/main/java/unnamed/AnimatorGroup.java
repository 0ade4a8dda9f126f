package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class AnimatorGroup {

    public final ArrayList<AnimatorItem> animators = new ArrayList<>();

    public long duration = -1;
    public Interpolator interpolator;

    public AnimationListener listener;
    public boolean running;

    /**
     * One listener is shared by every item. It forwards the first start once, and forwards the end
     * only after as many ends as there are items.
     */
    public final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {

        public boolean started = false;
        public int endCount = 0;

        @Override
        public void onAnimationEnd(View view) {
            endCount = endCount + 1;

            // Compares against the list size at the time of the last end. The counters are then
            // reset so the group can be started again.
            if(endCount == animators.size()) {
                AnimationListener l = listener;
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
            if(started) {
                return;
            }
            started = true;
            AnimationListener l = listener;
            if(l != null) l.onAnimationStart(null);
        }
    };

    /**
     * Does nothing unless the group was started with start3.
     */
    public void cancel() {
        if(!running) {
            return;
        }

        for(AnimatorItem item : animators) {
            item.cancel();
        }

        running = false;
    }

    /**
     * Does nothing while already running. Items get the shared listener only if a group listener
     * is set before this call.
     */
    public void start3() {
        if(running) {
            return;
        }

        for(AnimatorItem item : animators) {

            if(duration >= 0) {
                item.setStartDelay(duration);
            }

            if(interpolator != null) {
                View v = item.view.get();
                if(v != null) {
                    v.animate().setInterpolator(interpolator);
                }
            }

            if(listener != null) {
                item.setListener(animatorListener);
            }

            View v = item.view.get();
            if(v != null) {
                v.animate().start();
            }
        }

        running = true;
    }
}
