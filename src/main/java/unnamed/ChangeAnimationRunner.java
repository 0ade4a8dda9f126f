/*
 * Starts the change animations for one batch of pending changes held by a DefaultItemAnimator. For
 * each change the old holder's view slides by the to-minus-from offset and fades out, while the
 * new holder's view slides back to zero translation and fades in, both over
 * itemAnimator.changeDuration. Each animated holder goes into itemAnimator.changeAnimations, and
 * the attached listeners act when the animations end. After the loop the batch list is emptied and
 * removed from itemAnimator.changesList.
 */
package unnamed;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChangeAnimationRunner implements Runnable{
    public final DefaultItemAnimator itemAnimator;
    public final ArrayList pendingChanges;

    public ChangeAnimationRunner(DefaultItemAnimator itemAnimator, ArrayList pendingChanges) {
        super();
        this.itemAnimator = itemAnimator;
        this.pendingChanges = pendingChanges;
    }

    @Override
    public void run() {
        for(DefaultItemAnimator.ChangeInfo change : (ArrayList<DefaultItemAnimator.ChangeInfo>)this.pendingChanges) {
            DefaultItemAnimator itemAnimator = this.itemAnimator;
            View newView = null;
            RecyclerView.ViewHolder oldHolder = change.oldHolder;
            View oldView;
            // Either holder may be null; a missing one just gets no animation.
            if (oldHolder == null) {
                oldView = null;
            } else {
                oldView = oldHolder.itemView;
            }
            RecyclerView.ViewHolder newHolder = change.newHolder;
            if (newHolder != null) {
                newView = newHolder.itemView;
            }
            if (oldView != null) {
                ViewPropertyAnimator oldViewAnimation = oldView.animate().setDuration(itemAnimator.changeDuration);
                itemAnimator.changeAnimations.add(change.oldHolder);
                // The offsets are deltas: fromX 10 and toX 60 move the old view 50 pixels right
                // while it fades.
                oldViewAnimation.translationX(change.toX - change.fromX);
                oldViewAnimation.translationY(change.toY - change.fromY);
                oldViewAnimation.alpha(0.0F).setListener(new RemoveAnimatorListener(itemAnimator, change, oldViewAnimation, oldView)).start();
            }
            if (newView != null) {
                ViewPropertyAnimator newViewAnimation = newView.animate();
                itemAnimator.changeAnimations.add(change.newHolder);
                newViewAnimation.translationX(0.0F).translationY(0.0F).setDuration(itemAnimator.changeDuration).alpha(1.0F)
                        .setListener(new ChangeNewViewListener(itemAnimator, change, newViewAnimation, newView)).start();
            }
        }

        this.pendingChanges.clear();
        this.itemAnimator.changesList.remove(this.pendingChanges);
    }
}
