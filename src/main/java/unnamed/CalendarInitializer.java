package unnamed;

import android.view.View;

import com.rennobex.HomeTVActivity;
import com.rennobex.hd.R;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarInitializer implements Runnable {
	public final HomeTVActivity activity;

	public CalendarInitializer(HomeTVActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DayDecorator clickListener = new DayDecorator() {
			@Override
			public void decorate(DayView dayView) {
				Calendar c = Calendar.getInstance();
				c.setTime(dayView.date);
				int day = c.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so one is added to get 1 to 12; DayDecorateTask
				// receives year, month, day in that order.
				int month = c.get(Calendar.MONTH) + 1;
				int year = c.get(Calendar.YEAR);

				activity.new DayDecorateTask(dayView).execute(new Integer[]{year, month, day});
			}
		};

		// A fresh list replaces any decorators already registered, so this one colours every
		// day.
		activity.calendarView.decorators =
				new ArrayList<>();
		activity.calendarView.decorators.add(clickListener);

		activity.calendarView.refreshCalendar(Calendar.getInstance());
		activity.calendarView.showOverflowDate = false;
		activity.calendarView.markDayAsSelectedDay(new Date());
		activity.calendar = Calendar.getInstance();
		int day = activity.calendar.get(Calendar.DAY_OF_MONTH);
		// Same one-based month conversion as the decorator, so both loads pass dates in the
		// same form.
		int month = activity.calendar.get(Calendar.MONTH) + 1;
		int year = activity.calendar.get(Calendar.YEAR);
		activity.new DayDecorateTask().execute(new Integer[]{year, month, day});

		// solunarView が定義されている場合は表示
		if (activity.findViewById(R.id.solunarView) != null) {
			activity.findViewById(R.id.solunarView).setVisibility(View.VISIBLE);
		}
	}
}
