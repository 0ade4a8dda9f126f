/*
 * Chart data set base whose highlight colour is the public color field, which starts as opaque
 * rgb(255, 187, 115) and can be reassigned per instance.
 */
package unnamed;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class ColoredDataSet<T extends Entry> extends BaseDataSet<T> implements EntryCountDataSet<T> {
    public int color = Color.rgb(255, 187, 115);

    public ColoredDataSet(List<T> list, String str) {
        super(list, str);
    }

    @Override
    public int getHighlightColor() {
        return this.color;
    }
}
