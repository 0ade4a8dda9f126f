/*
 * Stand-in for the calendar view library (com.stacktips.view, which no registry serves): a month grid of
 * DayView cells that a tap selects, under a title row whose arrows move a month back or on. Only the
 * members the app calls:
 *   refreshCalendar(Calendar)   shows the month of that day, which becomes currentCalendar (the day
 *                               decorators may compare with)
 *   markDayAsSelectedDay(Date)  marks that day as the selected one
 *   calendarListener            told of a tap (onDateSelected) and of a move to another month (onDateChanged)
 *   decorators                  the day decorators (DayDecorator), run on each cell after its colours
 *   showOverflowDate            whether days of the neighbouring months fill the grid (true unless a
 *                               caller clears it)
 * Its colours are the attributes of unnamed.CustomCalendarViewStyleable.
 */
package com.stacktips.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarSelectionListener;
import unnamed.CustomCalendarViewStyleable;
import unnamed.DayDecorator;

public class CustomCalendarView extends LinearLayout implements View.OnClickListener {
    public CalendarSelectionListener calendarListener;
    public Calendar currentCalendar = Calendar.getInstance();
    public List<DayDecorator> decorators;
    public boolean showOverflowDate = true;

    public Date selected;
    public final TextView previous;
    public final TextView title;
    public final TextView next;
    public final TextView[] weekDays = new TextView[7];
    public final DayView[] days = new DayView[42];

    public final int backgroundColor;
    public final int currentDayColor;
    public final int dayTextColor;
    public final int disabledBackgroundColor;
    public final int disabledTextColor;
    public final int selectedBackgroundColor;
    public final int selectedTextColor;

    public final SimpleDateFormat dayKey = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public final SimpleDateFormat monthKey = new SimpleDateFormat("yyyyMM", Locale.US);

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, CustomCalendarViewStyleable.CustomCalendarView);
        backgroundColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_calendarBackgroundColor, Color.WHITE);
        int titleTextColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_calendarTitleTextColor, Color.BLACK);
        currentDayColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_currentDayOfMonthColor, Color.BLUE);
        dayTextColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_dayOfMonthTextColor, Color.BLACK);
        int weekTextColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_dayOfWeekTextColor, Color.DKGRAY);
        disabledBackgroundColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_disabledDayBackgroundColor, Color.WHITE);
        disabledTextColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_disabledDayTextColor, Color.LTGRAY);
        selectedBackgroundColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_selectedDayBackgroundColor, Color.BLUE);
        selectedTextColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_selectedDayTextColor, Color.WHITE);
        int titleBackgroundColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_titleLayoutBackgroundColor, Color.WHITE);
        int weekBackgroundColor = a.getColor(CustomCalendarViewStyleable.CustomCalendarView_weekLayoutBackgroundColor, Color.WHITE);
        a.recycle();
        setBackgroundColor(backgroundColor);

        LinearLayout row = addRow(titleBackgroundColor);
        previous = addCell(row, new TextView(context), titleTextColor, 1);
        previous.setText("<");
        previous.setOnClickListener(this);
        title = addCell(row, new TextView(context), titleTextColor, 5);
        next = addCell(row, new TextView(context), titleTextColor, 1);
        next.setText(">");
        next.setOnClickListener(this);

        row = addRow(weekBackgroundColor);
        for (int i = 0; i < weekDays.length; i++) {
            weekDays[i] = addCell(row, new TextView(context), weekTextColor, 1);
        }
        for (int i = 0; i < days.length; i++) {
            if (i % 7 == 0) {
                row = addRow(backgroundColor);
            }
            days[i] = addCell(row, new DayView(context), dayTextColor, 1);
            days[i].setOnClickListener(this);
        }
        refreshCalendar(currentCalendar);
    }

    public LinearLayout addRow(int color) {
        LinearLayout row = new LinearLayout(getContext());
        row.setBackgroundColor(color);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public <T extends TextView> T addCell(LinearLayout row, T cell, int textColor, float weight) {
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setTextColor(textColor);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return cell;
    }

    /**
     * Shows the six weeks that hold the month of the given day, from the first day of the week; the
     * day becomes currentCalendar and no day is marked selected until markDayAsSelectedDay is called.
     */
    public void refreshCalendar(Calendar calendar) {
        currentCalendar = calendar;
        selected = null;
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < weekDays.length; i++) {
            weekDays[i].setText(names[(calendar.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
        }
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        for (DayView dayView : days) {
            dayView.date = day.getTime();
            dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            paint(dayView);
            day.add(Calendar.DATE, 1);
        }
    }

    /**
     * Marks the cell of that day with the selected colours; the cell marked before gets its own
     * colours and decorations back.
     */
    public void markDayAsSelectedDay(Date date) {
        for (DayView dayView : days) {
            if (dayKey.format(dayView.date).equals(dayKey.format(date))) {
                dayView.setBackgroundColor(selectedBackgroundColor);
                dayView.setTextColor(selectedTextColor);
            } else if (selected != null && dayKey.format(dayView.date).equals(dayKey.format(selected))) {
                paint(dayView);
            }
        }
        selected = date;
    }

    /**
     * A day of the shown month gets the calendar's colours (today its own text colour), a day of a
     * neighbouring month the disabled ones, or is hidden when showOverflowDate is false; then every decorator runs.
     */
    public void paint(DayView dayView) {
        boolean inMonth = monthKey.format(dayView.date).equals(monthKey.format(currentCalendar.getTime()));
        dayView.setVisibility(inMonth || showOverflowDate ? VISIBLE : INVISIBLE);
        dayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        dayView.setBackgroundColor(inMonth ? backgroundColor : disabledBackgroundColor);
        dayView.setTextColor(!inMonth ? disabledTextColor
                : dayKey.format(dayView.date).equals(dayKey.format(new Date())) ? currentDayColor : dayTextColor);
        if (decorators != null && dayView.getVisibility() == VISIBLE) {
            for (DayDecorator decorator : decorators) {
                decorator.decorate(dayView);
            }
        }
    }

    /**
     * A tapped day is marked and reported; an arrow shows the month before or after and reports its
     * first day.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof DayView) {
            Date date = ((DayView) view).date;
            markDayAsSelectedDay(date);
            if (calendarListener != null) {
                calendarListener.onDateSelected(date);
            }
            return;
        }
        Calendar month = (Calendar) currentCalendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, view == previous ? -1 : 1);
        refreshCalendar(month);
        if (calendarListener != null) {
            calendarListener.onDateChanged(month.getTime());
        }
    }
}
