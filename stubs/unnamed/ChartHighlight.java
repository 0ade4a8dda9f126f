package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): a selected value - its x and y, its pixel, its
 * data set, and where the renderer drew it.
 */
public class ChartHighlight {

    public float x;
    public float y = Float.NaN;
    public float xPx;
    public float yPx;
    /** Index of the data within combined data; -1 for plain data. */
    public int dataIndex = -1;
    public int dataSetIndex;
    public XAxisBase.AxisDependency axis;
    public float drawX;
    public float drawY;

    public ChartHighlight(float x, float y, float xPx, float yPx, int dataSetIndex, XAxisBase.AxisDependency axis) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
        this.yPx = yPx;
        this.dataSetIndex = dataSetIndex;
        this.axis = axis;
    }

    public boolean equalTo(ChartHighlight other) {
        // There is no stack index to compare, unlike MPAndroidChart's Highlight, which also
        // requires equal stack indices.
        return other != null && other.x == x && other.dataSetIndex == dataSetIndex && other.dataIndex == dataIndex;
    }
}
