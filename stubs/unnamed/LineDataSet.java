package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): a line data set under the name a
 * TrackMapFragment speed chart uses.
 */
public class LineDataSet extends LineSeries {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
