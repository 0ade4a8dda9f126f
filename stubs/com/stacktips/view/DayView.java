/*
 * Stand-in for the calendar view library's day cell (com.stacktips.view, not served by any registry):
 * one day of the month grid of CustomCalendarView. date is the day it shows, as the app's decorators read it.
 */
package com.stacktips.view;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

public class DayView extends TextView {
    public Date date;

    public DayView(Context context) {
        super(context);
    }
}
