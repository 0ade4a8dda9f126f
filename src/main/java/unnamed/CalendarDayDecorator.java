/*
 * Colours one calendar day cell at a time. The cell whose date matches the calendar's current date
 * gets a blue background and white text. Every other cell gets black text and a background chosen
 * by which map contains its date string. All dates are compared as strings in the activity's
 * shared dateFormat, so the maps must be keyed by strings in that same format.
 */
package unnamed;

import android.graphics.Color;

import com.rennobex.ExpeditionListActivity;
import com.rennobex.hd.R;
import com.stacktips.view.DayView;

import java.util.Date;
import java.util.HashMap;

public class CalendarDayDecorator implements DayDecorator {
    public final HashMap redDates;
    public final HashMap blueDates;
    public final HashMap yellowDates;
    public final ExpeditionListActivity activity;

    public CalendarDayDecorator(ExpeditionListActivity activity, HashMap redDates, HashMap blueDates, HashMap yellowDates) {
        this.activity = activity;
        this.redDates = redDates;
        this.blueDates = blueDates;
        this.yellowDates = yellowDates;
    }

    @Override
    public void decorate(DayView dayView) {
        Date date = dayView.date;
        // Only the map keys are checked; the values stored in the three maps are never read.
        String dayAsString = ExpeditionListActivity.dateFormat.format(date);

        // The current-date check comes first, so that day shows blue even if it is also a key in
        // one of the maps.
        if (dayAsString.equals(ExpeditionListActivity.dateFormat.format(activity.calendarView.currentCalendar.getTime()))) {
            dayView.setBackgroundColor(activity.getResources().getColor(R.color.blue));
            dayView.setTextColor(Color.WHITE);
        } else {
            dayView.setBackgroundColor(Color.WHITE);
            dayView.setTextColor(Color.BLACK);
            // The checks run in order, so a date that is in both the red and the blue maps shows
            // red, and yellow applies only when neither of the others matches.
            if (redDates.containsKey(dayAsString))
                dayView.setBackgroundColor(Color.RED);
            else if (blueDates.containsKey(dayAsString))
                dayView.setBackgroundColor(Color.CYAN);
            else if (yellowDates.containsKey(dayAsString))
                dayView.setBackgroundColor(Color.YELLOW);
            else
                dayView.setBackgroundColor(Color.WHITE);
        }
    }
}
