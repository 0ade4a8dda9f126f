package unnamed;

import android.graphics.DashPathEffect;

/**
 * Chart stand-in (MPAndroidChart is not served): the line styling AbstractDataSetStyle gives.
 */
public interface LineDataSet1 {

    DashPathEffect getDashPathEffect();
}
