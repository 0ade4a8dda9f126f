/*
 * Combined line-chart data that rebuilds its data-set list and its overall x, y and left/right
 * axis bounds from child data. It also resolves a highlight to the matching entry. onDataChanged
 * simply reruns the bound calculation.
 */
package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

public class LineDataSetProvider
	extends LineDataSetBase<EntryCountDataSet<? extends Entry>> {
	@Override
	public void calcMinMax() {

		if (dataSets == null) {
			dataSets = new ArrayList<>();
		}

		// The list is cleared and refilled on every call, so repeated recalculation does not
		// duplicate data sets.
		dataSets.clear();

		// Each max starts at -MAX_VALUE and each min at MAX_VALUE so the first child's values
		// replace them; if there are no children, the sentinels remain with min above max.
		yMax = -Float.MAX_VALUE;
		yMin = Float.MAX_VALUE;
		xMax = -Float.MAX_VALUE;
		xMin = Float.MAX_VALUE;
		leftAxisMax = -Float.MAX_VALUE;
		leftAxisMin = Float.MAX_VALUE;
		rightAxisMax = -Float.MAX_VALUE;
		rightAxisMin = Float.MAX_VALUE;

		final List<LineDataSetBase> allData = new ArrayList<>();

		for (LineDataSetBase dataSet : allData) {

			// Each child refreshes its own bounds before they are read and folded into the totals.
			dataSet.calcMinMax();

			final List entries = dataSet.dataSets;
			dataSets.addAll(entries);

			if (dataSet.yMax > yMax) {
				yMax = dataSet.yMax;
			}
			if (dataSet.yMin < yMin) {
				yMin = dataSet.yMin;
			}
			if (dataSet.xMax > xMax) {
				xMax = dataSet.xMax;
			}
			if (dataSet.xMin < xMin) {
				xMin = dataSet.xMin;
			}
			if (dataSet.leftAxisMax > leftAxisMax) {
				leftAxisMax = dataSet.leftAxisMax;
			}
			if (dataSet.leftAxisMin < leftAxisMin) {
				leftAxisMin = dataSet.leftAxisMin;
			}
			if (dataSet.rightAxisMax > rightAxisMax) {
				rightAxisMax = dataSet.rightAxisMax;
			}
			if (dataSet.rightAxisMin < rightAxisMin) {
				rightAxisMin = dataSet.rightAxisMin;
			}
		}
	}

	/**
	 * Returns the Entry object displayed at the touched position of the chart
	 */
	@Override
	public Entry getEntryForHighlight(ChartHighlight highlight) {
		if (highlight.dataIndex >= new ArrayList<>().size()) {
			return null;
		}

		final LineDataSetBase set = new ArrayList<LineDataSetBase>().get(
			highlight.dataIndex);

		if (highlight.dataSetIndex >= set.getDataSetCount()) {
			return null;
		}

		final List<Entry> entries =
			set.getDataSetByIndex(
				highlight.dataSetIndex).getEntriesForXValue(highlight.x);

		// Returns the first entry at highlight.x whose value equals highlight.y, or the first
		// entry there when y is NaN; null when none match.
		for (Entry e : entries) {
			if (e.getValue() == highlight.y ||
				Float.isNaN(highlight.y)) {
				return e;
			}
		}

		return null;
	}

	/**
	 * Notifies the provider that data has changed.
	 */
	@Override
	public void onDataChanged() {
		calcMinMax();
	}
}
