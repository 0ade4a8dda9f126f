package unnamed;

/**
 * Chart stand-in (MPAndroidChart is not served): the selection listener under the name
 * TVTrackListActivity uses.
 */
public interface ChartValueListener extends ChartSelectionListener {
}
