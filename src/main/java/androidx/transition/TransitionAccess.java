package androidx.transition;

import android.view.ViewGroup;

/**
 * Opens three package-private steps of the library's Transition to unnamed.TransitionManager, the
 * app's copy of the library's TransitionManager, which runs them as the library's own does.
 */
public final class TransitionAccess {

    /**
     * Living in package androidx.transition is what lets these calls reach the package-private
     * methods; each passes its arguments on unchanged.
     */
    public static void captureValues(Transition transition, ViewGroup sceneRoot, boolean start) {
        transition.captureValues(sceneRoot, start);
    }

    public static void playTransition(Transition transition, ViewGroup sceneRoot) {
        transition.playTransition(sceneRoot);
    }

    public static void clearValues(Transition transition, boolean start) {
        transition.clearValues(start);
    }
}
