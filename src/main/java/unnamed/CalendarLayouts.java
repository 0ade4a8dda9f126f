/*
 * Integer resource identifiers for the calendar layouts. custom_calendar_layout is assigned in a
 * static initializer rather than inline, so it is not a compile-time constant and readers load it
 * from this class instead of having it copied in.
 */
package unnamed;

public final class CalendarLayouts {

    public static final int custom_calendar_title_layout = 2131493030;
    public static final int custom_calendar_weeks_layout = 2131493031;
    public static final int custom_calendar_layout_new = 2131493029;
    public static final int roboto_calendar_week_1 = 2131493231;
    public static final int roboto_calendar_week_2 = 2131493232;
    public static final int roboto_calendar_week_3 = 2131493233;
    public static final int roboto_calendar_week_4 = 2131493234;
    public static final int roboto_calendar_week_5 = 2131493235;
    public static final int roboto_calendar_week_6 = 2131493236;
    public static final int custom_calendar_layout;

    static {
        custom_calendar_layout = 2131493028;
    }
}
