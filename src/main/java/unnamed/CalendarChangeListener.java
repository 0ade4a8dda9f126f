package unnamed;

import com.rennobex.ExpeditionListActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the expedition calendar on the day a tap selects, or on the first day of the month it
 * moves to: the calendar is shown again for that day, so CalendarDayDecorator marks it.
 */
public class CalendarChangeListener implements CalendarSelectionListener {
    public final ExpeditionListActivity activity;
    public final Calendar calendar;

    public CalendarChangeListener(ExpeditionListActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    /**
     * Both callbacks do the same thing: move the shared calendar to the date and redraw from it.
     */
    @Override
    public void onDateSelected(Date date) {
        // The calendar is changed in place, not replaced, so every holder of it sees the new day.
        calendar.setTime(date);
        activity.calendarView.refreshCalendar(calendar);
    }

    @Override
    public void onDateChanged(Date date) {
        calendar.setTime(date);
        activity.calendarView.refreshCalendar(calendar);
    }
}
