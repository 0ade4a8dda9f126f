/*
 * Holds the attribute array for the CustomCalendarView styleable, plus index constants into it for
 * reading its colors from a TypedArray obtained with this array.
 */
package unnamed;

import com.rennobex.hd.R;

public final class CustomCalendarViewStyleable {
    /**
     * Order matters: each constant below is its attribute's position here, so reordering or
     * inserting an entry requires renumbering them.
     */
    public static final int[] CustomCalendarView = {
            R.attr.calendarBackgroundColor,
            R.attr.calendarTitleTextColor,
            R.attr.currentDayOfMonthColor,
            R.attr.dayOfMonthTextColor,
            R.attr.dayOfWeekTextColor,
            R.attr.disabledDayBackgroundColor,
            R.attr.disabledDayTextColor,
            R.attr.selectedDayBackgroundColor,
            R.attr.selectedDayTextColor,
            R.attr.titleLayoutBackgroundColor,
            R.attr.weekLayoutBackgroundColor
    };

    /**
     * Index 0 pairs with calendarBackgroundColor, the first entry; the constants run 0 to 10 over
     * the eleven entries.
     */
    public static final int CustomCalendarView_calendarBackgroundColor = 0;
    public static final int CustomCalendarView_calendarTitleTextColor = 1;
    public static final int CustomCalendarView_currentDayOfMonthColor = 2;
    public static final int CustomCalendarView_dayOfMonthTextColor = 3;
    public static final int CustomCalendarView_dayOfWeekTextColor = 4;
    public static final int CustomCalendarView_disabledDayBackgroundColor = 5;
    public static final int CustomCalendarView_disabledDayTextColor = 6;
    public static final int CustomCalendarView_selectedDayBackgroundColor = 7;
    public static final int CustomCalendarView_selectedDayTextColor = 8;
    public static final int CustomCalendarView_titleLayoutBackgroundColor = 9;
    public static final int CustomCalendarView_weekLayoutBackgroundColor = 10;
}
