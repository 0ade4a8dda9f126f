/*
 * Stand-in for the calendar view library's day decorator (outside code, not served): the calendar view
 * (com.stacktips.view.CustomCalendarView) calls decorate for each day cell it shows, after its own colours.
 */
package unnamed;

import com.stacktips.view.DayView;

public interface DayDecorator {
    void decorate(DayView dayView);
}
