/*
 * Axis formatter that turns positions into labels from the list it is given; the activity argument
 * is ignored.
 */
package unnamed;

import com.rennobex.HomeTVActivity;

import java.util.ArrayList;

public class HourAxisFormatter
	extends DefaultValueFormatter {
	public final ArrayList labels;
	public HourAxisFormatter(HomeTVActivity hoursQuarters, ArrayList hoursToShow) {
		labels = hoursToShow;
	}
	@Override
	public String getFormattedValue(float value) {
		final int index = Math.round(value);
		// A label is returned when rounding and truncation agree on an in-range index: 2.4 gives
		// label 2, 2.6 gives "".
		if (index >= 0 && index < labels.size() && index == (int) value) {
			return (String) labels.get(index);
		}
		else {
			return "";
		}
	}
}
