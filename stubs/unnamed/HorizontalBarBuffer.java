package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the bar buffer of a horizontal bar chart, whose
 * bars run along x from the value axis on the left.
 */
public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(int size, int dataSetSize, boolean containsStacked) {
        super(size, dataSetSize, containsStacked);
    }

    @Override
    public void feed(IBarDataSet data) {
        super.feed(data);
        // Each bar came out upright as (x - w/2, top, x + w/2, bottom); turned a quarter, the
        // value range runs across (left = bottom, right = top) and the width runs down.
        for (int i = 0; i + 3 < buffer.length; i += 4) {
            float left = buffer[i];
            float top = buffer[i + 1];
            float right = buffer[i + 2];
            float bottom = buffer[i + 3];
            buffer[i] = bottom;
            buffer[i + 1] = left;
            buffer[i + 2] = top;
            buffer[i + 3] = right;
        }
    }
}
