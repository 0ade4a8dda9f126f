/*
 * Drives a CustomCalendarView hosted in an ExpeditionListActivity through one March month and
 * checks the background and text colour each day gets. A CalendarDayDecorator is given three maps
 * keyed by dd-MM-yyyy strings for resolved, warned and catch days, and a CalendarChangeListener
 * handles the tap. The day and background helpers find a DayView by its day of month and read its
 * colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.rennobex.ExpeditionListActivity;
import com.rennobex.hd.R;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The expedition calendar: a tapped day, and the days of violations, warnings and catches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarTest {

    /**
     * Scans the view's days for the one in March with the given day of month. The month check
     * skips days of neighbouring months shown in the grid, and a day that is not found fails the
     * test with that number.
     */
    public static DayView day(CustomCalendarView view, int dayOfMonth) {
        for (DayView dayView : view.days) {
            Calendar c = Calendar.getInstance();
            c.setTime(dayView.date);
            if (c.get(Calendar.MONTH) == Calendar.MARCH && c.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                return dayView;
            }
        }
        throw new AssertionError(dayOfMonth);
    }

    public static int background(DayView dayView) {
        // Works only when the day's background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) dayView.getBackground()).getColor();
    }

    @Test
    public void aTappedDayIsMarkedAndEachExpeditionDayTakesItsFirstColour() {
        ExpeditionListActivity activity = Robolectric.buildActivity(ExpeditionListActivity.class).get();
        activity.calendarView = new CustomCalendarView(activity);
        HashMap<String, String> resolved = new HashMap<String, String>();
        HashMap<String, String> warned = new HashMap<String, String>();
        HashMap<String, String> catches = new HashMap<String, String>();
        resolved.put("05-03-2024", "");
        warned.put("06-03-2024", "");
        catches.put("06-03-2024", "");
        catches.put("07-03-2024", "");
        Calendar march = new GregorianCalendar(2024, Calendar.MARCH, 1);
        ArrayList<DayDecorator> decorators = new ArrayList<DayDecorator>();
        decorators.add(new CalendarDayDecorator(activity, resolved, warned, catches));
        activity.calendarView.decorators = decorators;
        activity.calendarView.calendarListener = new CalendarChangeListener(activity, march);
        activity.calendarView.refreshCalendar(march);
        // Before any tap, day 1, the date given to refreshCalendar, already carries the blue
        // selection colour.
        assertEquals(activity.getResources().getColor(R.color.blue), background(day(activity.calendarView, 1)));

        day(activity.calendarView, 10).performClick();

        DayView tapped = day(activity.calendarView, 10);
        assertEquals(activity.getResources().getColor(R.color.blue), background(tapped));
        assertEquals(Color.WHITE, tapped.getCurrentTextColor());
        // After the tap the old selection goes back to white. A day listed in more than one map
        // takes one colour: the 6th is both warned and a catch day and shows cyan, not yellow.
        assertEquals(Color.WHITE, background(day(activity.calendarView, 1)));
        assertEquals(Color.RED, background(day(activity.calendarView, 5)));
        assertEquals(Color.CYAN, background(day(activity.calendarView, 6)));
        assertEquals(Color.YELLOW, background(day(activity.calendarView, 7)));
        assertEquals(Color.BLACK, day(activity.calendarView, 7).getCurrentTextColor());
    }
}
