package unnamed;

import java.util.List;

/**
 * Chart stand-in (MPAndroidChart is not served): the data of a BarChart, under the name
 * HomeTVActivity uses.
 */
public class jh extends LineDataSetBase<zi> {

    /** Width of a bar in x units. */
    public float barWidth = 0.85f;

    public jh(List<zi> dataSets) {
        super(dataSets);
    }
}
