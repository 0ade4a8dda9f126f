package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the name a TrackMapFragment marker gives the
 * offset it returns from getOffset.
 */
public class ChartOffset extends LabelAnchor {

    public ChartOffset(float x, float y) {
        super(x, y);
    }
}
