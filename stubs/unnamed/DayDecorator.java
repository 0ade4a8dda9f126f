/*
 * Stand-in for the calendar view library's day decorator under the name HomeActivity and
 * CalendarDayDecorator use: the same interface as DayClickListener, so both kinds go in the view's list.
 */
package unnamed;

public interface DayDecorator extends DayClickListener {
}
