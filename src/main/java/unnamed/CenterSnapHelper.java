/*
 * Snaps a RecyclerView so that the item nearest the centre of the visible area settles exactly on
 * that centre. findSnapView finds the child whose centre is closest to the container centre.
 * calculateDistanceToFinalSnap turns that child's offset into the x/y scroll still needed, and
 * findTargetSnapPosition turns a fling into a number of items to jump from the current snap item.
 * Per-axis OrientationHelper instances are cached in the two fields and rebuilt when a different
 * layout manager is passed. When both axes can scroll, the vertical axis decides both the snap
 * view and the fling target.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSnapHelper extends SnapHelper {
    public OrientationHelper verticalHelper;
    public OrientationHelper horizontalHelper;

    /**
     * Returns {dx, dy}: on an axis that can scroll, the signed pixel offset of the target's centre
     * from the container centre; on an axis that cannot, 0. A positive value means the child sits
     * past the centre.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(
            RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        out[0] = (layoutManager.canScrollHorizontally())
                ? distanceToCenter(targetView, getHorizontalHelper(layoutManager))
                : 0;
        out[1] = (layoutManager.canScrollVertically())
                ? distanceToCenter(targetView, getVerticalHelper(layoutManager))
                : 0;
        return out;
    }

    /**
     * Checks the vertical axis first, so a manager that scrolls both ways is judged by vertical
     * centres only. Returns null when neither axis scrolls or when there are no children.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return (layoutManager.canScrollVertically())
                ? findCenterView(layoutManager, getVerticalHelper(layoutManager))
                : (layoutManager.canScrollHorizontally())
                ? findCenterView(layoutManager, getHorizontalHelper(layoutManager))
                : null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager,
                                      int velocityX, int velocityY) {
        // The fling direction comes from the scroll vector, so a manager that cannot report one
        // gets -1, meaning no fling target.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) return -1;

        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) return -1;

        View snapView = findSnapView(layoutManager);
        if (snapView == null) return -1;

        int snapPosition = layoutManager.getPosition(snapView);
        if (snapPosition == -1) return -1;

        RecyclerView.SmoothScroller.ScrollVectorProvider vector =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // The vector toward the last item shows which way positions grow. A negative component, as
        // in a reversed layout, flips the sign of the projected position delta below.
        PointF vectorForEnd = vector.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) return -1;

        int deltaPosX = 0;
        if (layoutManager.canScrollHorizontally()) {
            deltaPosX = estimateNextPositionDiffForFling(layoutManager,
                    getHorizontalHelper(layoutManager), velocityX, 0);
            if (vectorForEnd.x < 0) deltaPosX = -deltaPosX;
        }

        int deltaPosY = 0;
        if (layoutManager.canScrollVertically()) {
            deltaPosY = estimateNextPositionDiffForFling(layoutManager,
                    getVerticalHelper(layoutManager), 0, velocityY);
            if (vectorForEnd.y < 0) deltaPosY = -deltaPosY;
        }

        // Mirrors findSnapView: the horizontal delta is used only when the manager cannot scroll
        // vertically.
        int deltaPos = deltaPosX;

        if (layoutManager.canScrollVertically()) {
            deltaPos = deltaPosY;
        }

        // A fling that rounds to zero items gives -1 rather than re-targeting the current snap
        // position.
        if (deltaPos == 0) return -1;

        int targetPos = snapPosition + deltaPos;
        // Clamps to the adapter range. For example, snap position 8, delta +5 and 10 items gives
        // 13, which is reduced to 9.
        if (targetPos < 0) targetPos = 0;
        if (targetPos >= itemCount) targetPos = itemCount - 1;
        return targetPos;
    }

    /**
     * Example: a child starting at 100 px and 50 px long has its centre at 125. With padding start
     * 0 and 300 px of space, the container centre is 150, so -25 is returned and scrolling by -25
     * centres the child. Integer halving truncates odd sizes.
     */
    public final int distanceToCenter(View targetView,
                                      OrientationHelper helper) {
        int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        int containerCenter = helper.getStartAfterPadding() + (helper.getTotalSpace() / 2);
        return childCenter - containerCenter;
    }

    /**
     * Converts a fling velocity into a whole number of items: the projected fling distance divided
     * by the average size of one laid-out item. Callers pass velocity only for the axis of the
     * given helper and zero for the other.
     */
    public final int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager,
                                                      OrientationHelper helper, int velocityX, int velocityY) {
        int[] distances = new int[2];
        // Flings from the origin with unbounded limits, so the scroller's final X and Y are the
        // raw travel distances for this velocity.
        mGravityScroller.fling(0, 0, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        distances[0] = mGravityScroller.getFinalX();
        distances[1] = mGravityScroller.getFinalY();

        // distance covered per child; stays 1 when it cannot be measured
        float deceleration = 1f;
        int count = layoutManager.getChildCount();
        if (count != 0) {
            View minPosView = null;
            int minPos = Integer.MAX_VALUE;
            View maxPosView = null;
            int maxPos = Integer.MIN_VALUE;

            // Finds the attached children with the lowest and highest adapter positions, skipping
            // any child without a position.
            for (int i = 0; i < count; i++) {
                View child = layoutManager.getChildAt(i);
                int pos = layoutManager.getPosition(child);
                if (pos == RecyclerView.NO_POSITION) continue;

                if (pos < minPos) {
                    minPos = pos;
                    minPosView = child;
                }
                if (pos > maxPos) {
                    maxPos = pos;
                    maxPosView = child;
                }
            }

            if (minPosView != null && maxPosView != null) {
                int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
                int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
                int distance = end - start;
                if (distance != 0) {
                    // Average pixels per item across the visible span: positions 4 to 7 spanning 0
                    // to 400 px give 400 / 4 = 100.
                    deceleration = (1f * distance) / ((maxPos - minPos) + 1);
                }
            }
        }

        if (deceleration <= 0) return 0;

        // Takes the component with the larger magnitude, and Y on a tie; because one velocity is
        // zero, this is the axis being estimated. A 350 px fling at 100 px per item gives 3.5,
        // which rounds to 4 items.
        int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        return Math.round(distance / deceleration);
    }

    /**
     * Scans the attached children for the smallest absolute distance from the container centre.
     * Ties keep the earlier child because the comparison is strict; returns null when there are no
     * children.
     */
    public final View findCenterView(RecyclerView.LayoutManager layoutManager,
                                     OrientationHelper helper) {
        int count = layoutManager.getChildCount();
        if (count == 0) return null;

        View closestView = null;
        int start = helper.getStartAfterPadding();
        int center = start + (helper.getTotalSpace() / 2);
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < count; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestView = child;
            }
        }
        return closestView;
    }

    /**
     * Creates the helper on first use and recreates it whenever a different layout manager is
     * passed, so the cached helper always measures the manager it is given.
     */
    public final OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    /**
     * Same caching rule as the horizontal helper, applied to the vertical axis.
     */
    public final OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }
}
