/*
 * Called when the new view of a change animation finishes: it resets the view's alpha and
 * translation, then reports the new holder finished and drops it from the running change
 * animations.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Ends the change animation of the view that takes the old one's place: the view is left at rest
 * and newHolder reported finished.
 */
public class ChangeNewViewListener extends AnimatorListenerAdapter {
    public final DefaultItemAnimator itemAnimator;
    public final DefaultItemAnimator.ChangeInfo changeInfo;
    public final ViewPropertyAnimator viewAnimator;
    public final View view;

    public ChangeNewViewListener(DefaultItemAnimator itemAnimator, DefaultItemAnimator.ChangeInfo changeInfo,
            ViewPropertyAnimator viewAnimator, View view) {
        this.itemAnimator = itemAnimator;
        this.changeInfo = changeInfo;
        this.viewAnimator = viewAnimator;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clearing the listener first keeps this animator, which belongs to the view, from calling
        // this end handler on a later animation.
        viewAnimator.setListener(null);
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        itemAnimator.dispatchAnimationFinished(changeInfo.newHolder);
        // The holder leaves changeAnimations before dispatchFinishedWhenDone runs, so that call
        // sees the list without it.
        itemAnimator.changeAnimations.remove(changeInfo.newHolder);
        itemAnimator.dispatchFinishedWhenDone();
    }
}
