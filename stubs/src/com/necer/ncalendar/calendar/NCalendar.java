// Stand-in for the NCalendar library (com.necer.ncalendar, not served): a month calendar (the platform's
// CalendarView) that reports the selected day to its listener, when the user picks a day, on toToday() and on
// setDate; setDateInterval bounds the days that can be picked.
package com.necer.ncalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import com.necer.ncalendar.listener.OnCalendarChangedListener;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class NCalendar extends FrameLayout {
    private final CalendarView calendarView;
    private OnCalendarChangedListener listener;
    private LocalDate startDate, endDate;

    public NCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A single platform month view; the library's week view and its folding between month and
        // week are absent here.
        calendarView = new CalendarView(context);
        addView(calendarView);
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                select(new LocalDate(year, month + 1, dayOfMonth));
            }
        });
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    /** Dates as yyyy-MM-dd. */
    public void setDateInterval(String startFormatDate, String endFormatDate) {
        startDate = new LocalDate(startFormatDate);
        endDate = new LocalDate(endFormatDate);
        calendarView.setMinDate(startDate.toDateTimeAtStartOfDay().getMillis());
        calendarView.setMaxDate(endDate.toDateTimeAtStartOfDay().getMillis());
    }

    public void toToday() {
        select(LocalDate.now());
    }

    /** Selects a day given as yyyy-MM-dd, as a tap on it does. */
    public void setDate(String formatDate) {
        select(new LocalDate(formatDate));
    }

    private void select(LocalDate date) {
        if ((startDate != null && date.isBefore(startDate)) || (endDate != null && date.isAfter(endDate))) return;
        DateTime dateTime = date.toDateTimeAtStartOfDay();
        calendarView.setDate(dateTime.getMillis(), false, true);
        if (listener != null) listener.onCalendarChanged(dateTime);
    }
}
