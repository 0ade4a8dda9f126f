package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView's SnapHelper with the fling scroller open as b, made when the helper is attached,
 * and the axis helpers that CenterSnapHelper measures children with.
 */
public abstract class SnapHelper extends androidx.recyclerview.widget.SnapHelper {
    public Scroller b;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        b = recyclerView == null ? null
                : new Scroller(recyclerView.getContext(), new DecelerateInterpolator());
    }

    /**
     * One axis of the layout manager a, handed on to androidx's OrientationHelper: b the decorated
     * end of a child, c its decorated size, e its decorated start, k the start after padding, l the
     * space between the paddings.
     */
    public static class OrientationHelper {
        public final RecyclerView.LayoutManager a;
        public final androidx.recyclerview.widget.OrientationHelper helper;

        public OrientationHelper(RecyclerView.LayoutManager a, androidx.recyclerview.widget.OrientationHelper helper) {
            this.a = a;
            this.helper = helper;
        }

        public int b(View child) {
            return helper.getDecoratedEnd(child);
        }

        public int c(View child) {
            return helper.getDecoratedMeasurement(child);
        }

        public int e(View child) {
            return helper.getDecoratedStart(child);
        }

        public int k() {
            return helper.getStartAfterPadding();
        }

        public int l() {
            return helper.getTotalSpace();
        }
    }

    public static class HorizontalHelper extends OrientationHelper {
        public HorizontalHelper(RecyclerView.LayoutManager layoutManager) {
            super(layoutManager, androidx.recyclerview.widget.OrientationHelper.createHorizontalHelper(layoutManager));
        }
    }

    public static class VerticalHelper extends OrientationHelper {
        public VerticalHelper(RecyclerView.LayoutManager layoutManager) {
            super(layoutManager, androidx.recyclerview.widget.OrientationHelper.createVerticalHelper(layoutManager));
        }
    }
}
