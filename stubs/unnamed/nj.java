package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the selection listener under the name a
 * TrackMapFragment speed chart uses.
 */
public interface nj extends ChartSelectionListener {
}
