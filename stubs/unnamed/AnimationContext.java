package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): what renderers and highlighters ask of any chart.
 */
public interface AnimationContext {

    ChartData getData();

    /** Above this many entries (at no zoom) values are not labelled. */
    int getMaxVisibleCount();

    /** Farthest a touch may be from a value, in pixels, to highlight it. */
    float getMaxHighlightDistance();
}
