package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): a line data set under the name ContourMarkers
 * uses.
 */
public class AxisEnum extends LineSeries {

    public AxisEnum(List<Entry> entries, String label) {
        super(entries, label);
    }
}
