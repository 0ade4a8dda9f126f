package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Handles the end of a change animation on one view of a DefaultItemAnimator. It detaches itself
 * and restores the view's alpha and translation. It then reports the old holder as finished,
 * removes it from the animator's running changes, and lets the animator signal when all animations
 * are done.
 */
public class RemoveAnimatorListener extends AnimatorListenerAdapter {

        public final DefaultItemAnimator.ChangeInfo changeInfo;

        public final ViewPropertyAnimator viewAnimator;

        public final View view;

        public final DefaultItemAnimator itemAnimator;

        public RemoveAnimatorListener(DefaultItemAnimator defaultItemAnimator, DefaultItemAnimator.ChangeInfo changeInfo, ViewPropertyAnimator viewPropertyAnimator, View view) {
            this.itemAnimator = defaultItemAnimator;
            this.changeInfo = changeInfo;
            this.viewAnimator = viewPropertyAnimator;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // the change-starting callback does nothing beyond requiring the animator
            Object oldHolder = this.changeInfo.oldHolder;
            // Only checks that an item animator is present; nothing else happens at start.
            if (this.itemAnimator == null) {
                throw new NullPointerException();
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Clearing the listener first keeps this callback from firing again if the same
            // ViewPropertyAnimator runs another animation.
            this.viewAnimator.setListener(null);
            this.view.setAlpha(1.0f);
            this.view.setTranslationX(0.0f);
            this.view.setTranslationY(0.0f);
            this.itemAnimator.dispatchAnimationFinished(this.changeInfo.oldHolder);
            // The holder leaves the running list before dispatchFinishedWhenDone is called, so
            // that call no longer sees this change.
            this.itemAnimator.changeAnimations.remove(this.changeInfo.oldHolder);
            this.itemAnimator.dispatchFinishedWhenDone();
        }
    }
