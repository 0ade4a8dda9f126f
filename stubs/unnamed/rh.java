package unnamed;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): chart data under the name HomeTVActivity uses,
 * with its setters of the value text of every set.
 */
public class rh<T extends DataSetItem<? extends Entry>> extends ChartDataBase<T> {

    public rh() {
        super();
    }

    public rh(List<T> dataSets) {
        super(dataSets);
    }

    /** Value text colour of every set. */
    public void m(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    /** Value text typeface of every set. */
    public void n(Typeface typeface) {
        for (T set : dataSets) {
            set.setValueTypeface(typeface);
        }
    }
}
