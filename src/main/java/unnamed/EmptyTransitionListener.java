/*
 * Implements all five transition listener callbacks with empty bodies, so an instance ignores
 * every transition event and a subclass overrides only the ones it needs.
 */
package unnamed;

import androidx.transition.Transition;

public class EmptyTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {

    }

    @Override
    public void onTransitionEnd(Transition transition) {

    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
