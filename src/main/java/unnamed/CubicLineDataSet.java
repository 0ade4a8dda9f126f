/*
 * Line data set carrying a cubic intensity value that defaults to 0.85.
 */
package unnamed;

import java.util.List;

public class CubicLineDataSet extends LineDataSetBase<IBarDataSet> {
    public float intensity = 0.85f;

    public CubicLineDataSet() {
        super();
    }

    public CubicLineDataSet(List<IBarDataSet> yVals) {
        super(yVals);
    }

}
