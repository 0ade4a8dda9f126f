/*
 * Shows a month calendar in which each day cell gets a white, black-bordered background and a moon
 * phase icon. onCreate inflates the layout and builds one shared background drawable and one
 * DayDecorator. It installs that decorator as the calendar's only decorator, then refreshes the
 * calendar on the current date so the decorator can be applied to the day cells. The decorator
 * turns a cell's date into a Julian day number, reduces that to a moon age in days, sorts the age
 * into one of nine phases and puts the matching icon on the cell's left side. After setup, an
 * analytics event is logged.
 */
package com.rennobex;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.rennobex.hd.R;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DayDecorator;

public class FishTrackCalendarActivity extends BaseActivity {
    public CustomCalendarView calendarView;
    SimpleDateFormat dayFormat = new SimpleDateFormat("d");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fish_tracks_calendar);
        calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(2f);
        drawable.setStroke(1, Color.BLACK);
        // Only the cell's year, month and day are read, through a default-time-zone Calendar, so
        // the time of day has no effect on the phase shown.
        DayDecorator dayClickListener = new DayDecorator() {
            @Override
            public void decorate(DayView dayView) {
                // This one drawable object is shared by every cell the decorator touches.
                dayView.setBackgroundDrawable(drawable);

                Calendar gc = Calendar.getInstance();
                gc.setTime(dayView.date);
                int d = gc.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so adding 1 gives the 1-12 month that the formula
                // expects.
                int m = gc.get(Calendar.MONTH) + 1;
                int y = gc.get(Calendar.YEAR);
                Date d1 = new Date();
                int offsetFromUTC = gc.getTimeZone().getOffset(d1.getTime());


                double m1;
                double jd;
                String month[] = {"NEW", "waxing crescent", "first quarter", "waxing gibbous", "FULL", "waning gibbous", "Last quarter", "waning crescent", "NEW"};
                double daysAge;
                double illuminationPer;
                // calculate the julian date
                m1 = Math.floor((m + 9) / 12);

                // m1 is 0 for January and February and 1 otherwise, because (m + 9) / 12 is
                // integer division done before Math.floor; for example m=2 gives 11/12=0 and m=3
                // gives 12/12=1. The sign term divides ((y*100)+m) - 190002.5 by its own absolute
                // value, which gives +1 or -1, so it adds or subtracts 0.5.
                jd = (((y * 367) - (Math.floor(((y + m1) * 7) / 4))) + ((Math.floor((275 * m) / 9))) + d + 1721013.5 + 0 - ((((y * 100) + m) - 190002.5) / (Math.abs(((y * 100) + m) - 190002.5)) * .5) + .5);

                // Days since the reference Julian day are divided by the cycle length, only the
                // fraction is kept, and scaling by 29.53 gives a moon age between 0 and 29.53
                // days.
                daysAge = (jd - 2451550.1) / 29.530588853;
                daysAge = daysAge - (Math.floor(daysAge));
                if (daysAge < 0)
                    daysAge = daysAge + 1;
                daysAge = daysAge * 29.53;

                // At 13 degrees per day of age, age 0 gives 0 and an age near 13.85 gives (1 - cos
                // 180°) / 2 = 1.
                illuminationPer = (1 - Math.cos(Math.toRadians(daysAge * 13))) / 2;

                int week = 0;
                // There are eight bands about 3.69 days wide (29.53/8), shifted by half a band so
                // the new moon band is centred on age 0. For example, age 14.0 falls between
                // 12.91963 and 16.61096 and gives week 5. Ages of 27.68493 or more give week 9,
                // which shows the new moon icon again.
                if (daysAge < 1.84566) {
                    week = 1; // NEW
                } else if (daysAge < 5.53699) {
                    week = 2; // Waxing Crescent
                } else if (daysAge < 9.22831) {
                    week = 3;//First Quarter
                } else if (daysAge < 12.91963) {
                    week = 4;//waxing gibbous
                } else if (daysAge < 16.61096) {
                    week = 5;//FULL
                } else if (daysAge < 20.30228) {
                    week = 6;//waning gibbous
                } else if (daysAge < 23.99361) {
                    week = 7;//Last quarter
                } else if (daysAge < 27.68493) {
                    week = 8;//waning crescent
                } else {
                    week = 9;//NEW again, since you are counting from NewMoon to NewMoon
                }

                // week is always 1-9, so month[week - 1] stays inside the nine-entry array; the
                // switch then reads week back from the fourth comma-separated field.
                String data = daysAge + "," + month[week - 1] + "," + illuminationPer + "," + week;
                String[] str = data.split(",");

                switch (Integer.valueOf(str[3])) {
                    case 1:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_moon1, 0, 0, 0);
                        break;
                    case 2:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waxing_crescent1, 0, 0, 0);
                        break;
                    case 3:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_first_quarter1, 0, 0, 0);
                        break;
                    case 4:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waxing_gibbous1, 0, 0, 0);
                        break;
                    case 5:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_full_moon1, 0, 0, 0);
                        break;
                    case 6:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waning_gibbous1, 0, 0, 0);
                        break;
                    case 7:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_last_quarter1, 0, 0, 0);
                        break;
                    case 8:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waning_crescent1, 0, 0, 0);
                        break;
                    case 9:
                        dayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_moon1, 0, 0, 0);
                        break;
                }

            }
        };
        List<DayDecorator> clickListeners = new ArrayList<DayDecorator>();
        clickListeners.add(dayClickListener);

        // The decorators are assigned before refreshCalendar so that the redraw of the current
        // month uses them.
        calendarView.decorators = clickListeners;
        calendarView.refreshCalendar(Calendar.getInstance());

        FlurryAgent.logEvent("Clicked Fish Calendar Button");
    }
}
