package unnamed;

import java.util.Date;

/**
 * Receives the start and end dates of a range, each reported separately.
 */
public interface CalendarSelectionListener {
	void onStartDateSelected(Date date);
	void onEndDateSelected(Date date);
}
