package unnamed;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

/**
 * Chart stand-in (MPAndroidChart is not served): a data set whose highlighted value gets
 * highlight lines (LimitLineRenderer.drawLimitLines).
 */
public interface DataSet<T extends Entry> extends EntryCountDataSet<T> {

    float getHighlightLineWidth();

    DashPathEffect getHighlightPathEffect();

    boolean isVerticalHighlightEnabled();

    boolean isHorizontalHighlightEnabled();
}
