/*
 * Animation-aware range helpers for bar rendering. A renderer checks whether an entry falls within
 * the part of a data set revealed by the X animation phase, and whether a data set should draw
 * values or icons. Its inner BarBuffer turns the provider's bounds into an index window scaled by
 * that phase.
 */
package unnamed;

import com.github.mikephil.charting.data.Entry;

public abstract class BarChartRenderer extends ChartRenderer2 {

	public BarChartRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(animator, viewPortHandler);
		highlightHelper = new BarBuffer();
	}

	public BarBuffer highlightHelper;

	/**
	 * Returns false for a null entry, otherwise true only when the entry's index is below the
	 * count times phaseX; with 10 entries and phaseX 0.5, indices 0 to 4 pass and index 5 fails.
	 */
	public boolean isEntryInRange(final Entry entry,final EntryCountDataSet dataSet) {
		if (entry == null) {
			return false;
		}
		final float value = (float) dataSet.getEntryIndex(entry);
		return !(value >= dataSet.getEntryCount() * animator.phaseX);
	}
	public boolean shouldDrawDataSet(final DataSetItem dataSet) {
		return dataSet.isVisible() && (dataSet.isDrawValuesEnabled() ||
			dataSet.isDrawIconsEnabled());
	}

	/**
	 * Non-static inner class, so it reads the enclosing renderer's animator; the constructor
	 * creates one as highlightHelper.
	 */
	public class BarBuffer {
		public int maxIndex;
		public int minIndex;
		public int rangeCount;
		public void computeRange(
			final ChartDataProvider provider,
			final EntryCountDataSet dataSet
		) {

			// The phase is clamped to 0..1 so a phase outside that range cannot shrink or stretch
			// the range.
			float phaseY = Math.max(0f, Math.min(1f, animator.phaseX));

			// calculate the range
			final float yMin =
				provider.getYMin();
			final float yMax =
				provider.getYMax();
			final Entry startNode = dataSet.getEntryForXValue(
				yMin, Float.NaN,
				BaseDataSet.Rounding.DOWN);
			final Entry endNode = dataSet.getEntryForXValue(
				yMax, Float.NaN,
				BaseDataSet.Rounding.UP);
			// A missing start or end entry gives index 0.
			minIndex = startNode == null ? 0 : dataSet.getEntryIndex(startNode);
			maxIndex = endNode == null ? 0 : dataSet.getEntryIndex(endNode);
			// For example, minIndex 2, maxIndex 12 and phase 0.5 give (10 * 0.5) = 5, truncated
			// toward zero.
			rangeCount = (int) ((maxIndex - minIndex) * phaseY);
		}
	}
}
