package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView's DefaultItemAnimator with its change animations open to ChangeAnimationRunner,
 * RemoveAnimatorListener and ChangeNewViewListener: the batches of pending changes, the holders
 * whose change animation runs, and the duration they take.
 */
public class DefaultItemAnimator extends androidx.recyclerview.widget.DefaultItemAnimator {
    /**
     * Read once at construction, so a later setChangeDuration does not change this field.
     */
    public long changeDuration = getChangeDuration();
    public final ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();
    public final ArrayList<ArrayList<ChangeInfo>> changesList = new ArrayList<>();

    @Override
    public boolean isRunning() {
        // Also running while change holders or pending change batches remain, so the finished
        // dispatch waits for them too.
        return super.isRunning() || !changeAnimations.isEmpty() || !changesList.isEmpty();
    }

    /**
     * Tells the RecyclerView that its animations are over once none is left running.
     */
    public void dispatchFinishedWhenDone() {
        // Only a call made when super and both lists are idle dispatches; earlier calls do
        // nothing.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * One change: the holder that leaves, the one that takes its place, and where the view moves
     * from and to.
     */
    public static class ChangeInfo {
        public RecyclerView.ViewHolder oldHolder;
        public RecyclerView.ViewHolder newHolder;
        public int fromX;
        public int fromY;
        public int toX;
        public int toY;
    }
}
