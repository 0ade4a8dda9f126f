/*
 * Callback pair for hearing when an animation pauses and resumes.
 */
package unnamed;

import android.animation.Animator;

public interface AnimatorPauseListener {
    public abstract void onAnimationPause(Animator animator);

    public abstract void onAnimationResume(Animator animator);
}
