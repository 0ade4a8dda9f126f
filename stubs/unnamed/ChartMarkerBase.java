package unnamed;

import android.content.Context;

/**
 * Chart stand-in (MPAndroidChart is not served): the marker view under the name a
 * TrackMapFragment marker extends.
 */
public class ChartMarkerBase extends ChartMarkerView {

    public ChartMarkerBase(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
