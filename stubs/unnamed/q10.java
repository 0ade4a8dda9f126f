/*
 * Stand-in for the calendar view library's listener under its short name (outside code, not served):
 * a is the day a tap selects, b the first day of the month the view moves to. It is a
 * CalendarSelectionListener, the type the view reports to.
 */
package unnamed;

import java.util.Date;

public interface q10 extends CalendarSelectionListener {
    void a(Date date);

    void b(Date date);

    default void onDateSelected(Date date) {
        a(date);
    }

    default void onDateChanged(Date date) {
        b(date);
    }
}
