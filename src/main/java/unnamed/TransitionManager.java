/*
 * Starts a transition on a scene root in two steps. beginTransition captures start values, pauses
 * transitions already running on that root and registers a TransitionStarter. On the next pre-draw
 * the starter captures end values, records the transition in the running map, resumes the paused
 * ones and plays it. pendingScenes holds roots between the two steps, and a detach before the
 * pre-draw cancels the start instead.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.transition.AutoTransition;
import androidx.transition.R;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionAccess;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class TransitionManager {
    /**
     * Shared default that beginTransition clones, so each run gets its own instance.
     */
    public static Transition defaultTransition = new AutoTransition();
    /**
     * The per-thread map is held weakly, so it can be collected when nothing else references it;
     * getRunningTransitions then builds a new, empty one.
     */
    public static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sceneRootTransitions = new ThreadLocal<>();
    /**
     * Roots whose transition was begun but has not reached its pre-draw yet; one list is shared by
     * all threads.
     */
    public static ArrayList<ViewGroup> pendingScenes = new ArrayList<>();

    public static void beginTransition(final ViewGroup sceneRoot, Transition transition) {
        // A second call for a root that is still pending, or any call for a root not yet laid out,
        // is ignored, so only the first transition begun before the next pre-draw runs.
        if (pendingScenes.contains(sceneRoot)
                || !ViewCompat.isLaidOut(sceneRoot)) {
            return;
        }
        pendingScenes.add(sceneRoot);

        if (transition == null) {
            transition = defaultTransition;
        }
        // Cloning keeps listeners and captured values off the caller's instance or the default.
        transition = transition.clone();

        ArrayList<Transition> runningTransitions = getRunningTransitions().getOrDefault(sceneRoot, null);
        int numOldTransitions = (runningTransitions == null) ? 0 : runningTransitions.size();
        // Running transitions are paused while start values are captured; onPreDraw or a detach
        // resumes them.
        if (numOldTransitions > 0) {
            for (Transition runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (transition != null) {
            // true captures start values, taken before the caller changes the views.
            TransitionAccess.captureValues(transition, sceneRoot, true);
        }
        Scene previousScene = (Scene) sceneRoot.getTag(R.id.transition_current_scene);
        if (previousScene != null) {
            throw new NullPointerException();
        }
        // Leaves the root with no current-scene tag.
        sceneRoot.setTag(R.id.transition_current_scene, null);
        if (transition != null) {
            TransitionStarter listener = new TransitionStarter(transition, sceneRoot);

            // The starter is registered for both events so that whichever comes first, pre-draw or
            // detach, removes both listeners and settles the pending entry.
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Return the current RunningTransitions map. If there is not one, initialize one and set it.
     */
    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        // Each thread has its own map, and callers receive the live map rather than a copy.
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions = sceneRootTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<Transition>> currentTransitions = runningTransitions.get();
            if (currentTransitions != null) {
                return currentTransitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> currentTransitions = new ArrayMap<>();
        runningTransitions = new WeakReference<>(currentTransitions);
        sceneRootTransitions.set(runningTransitions);
        return currentTransitions;
    }

    public static class TransitionStarter implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        public Transition transition;
        public ViewGroup sceneRoot;

        public TransitionStarter(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        @Override
        public boolean onPreDraw() {
            // Removing both listeners first makes this body run once per beginTransition.
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
            if (!pendingScenes.remove(sceneRoot)) {
                // already started
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<Transition>>
                    runningTransitions = getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
            // The snapshot is taken before the new transition is added, so only the transitions
            // paused by beginTransition are resumed below.
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(transition);
            // The end listener holds runningTransitions strongly, which keeps the weakly held map
            // alive while transitions run, and it removes itself so it fires once.
            transition.addListener(new EmptyTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList<Transition> currentTransitions = runningTransitions.get(sceneRoot);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }
            });
            // false captures end values, now that layout has applied the caller's changes.
            TransitionAccess.captureValues(transition, sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resume(sceneRoot);
                }
            }
            TransitionAccess.playTransition(transition, sceneRoot);
            // Returning true lets the frame draw.
            return true;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
            // Dropping the pending entry means a later beginTransition on this root is no longer
            // ignored.
            pendingScenes.remove(sceneRoot);
            // Resume any transitions still running on this scene root
            ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            // Drops the start values captured in beginTransition, since this transition will not
            // play.
            TransitionAccess.clearValues(transition, true);
        }

        /**
         * Attach needs no action; the starter listens to attach-state changes only for detach.
         */
        @Override
        public void onViewAttachedToWindow(View v) {
        }
    }
}
