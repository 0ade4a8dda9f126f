package unnamed;

import java.util.Date;

/**
 * Receives the day a tap selects, and the first day of a month the calendar moves to.
 */
public interface CalendarSelectionListener {
	void onDateSelected(Date date);
	void onDateChanged(Date date);
}
