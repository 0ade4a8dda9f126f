package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView's SnapHelper with the fling scroller open, made when the helper is attached.
 */
public abstract class SnapHelper extends androidx.recyclerview.widget.SnapHelper {
    public Scroller mGravityScroller;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        // This runs after super, so if super throws IllegalStateException the old scroller stays.
        // A null view (detach) drops the scroller.
        mGravityScroller = recyclerView == null ? null
                : new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
    }
}
