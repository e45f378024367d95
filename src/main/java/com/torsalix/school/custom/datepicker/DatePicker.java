/*
 * Not a view itself: each create method builds a fresh horizontal row of five NumberPickers from a
 * Calendar and stores them in wheels, replacing any earlier set, so getSelectedTime reads the view
 * created last and needs one to exist. The year wheel spans ten years either side of the start
 * year, and a listener on the year and month wheels keeps the day wheel's maximum equal to that
 * month's length.
 */
package com.torsalix.school.custom.datepicker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds a row of five wheels (year, month, day, hour, minute) and reads the chosen time back.
 */
public class DatePicker {

    Context context;

    NumberPicker[] wheels;

    public DatePicker(Context context) {
        this.context = context;
    }

    /** Wheels set to now. */
    public View createDefaultView() {
        return createView(Calendar.getInstance());
    }

    /** Wheels set to a "yyyy-MM-dd HH:mm" time; now if it does not parse. */
    public View createViewForTime(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The pattern uses the default locale and time zone; if parsing fails, the calendar
            // keeps the current time.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return createView(calendar);
    }

    /** Wheels set to now plus the given number of days. */
    public View createViewWithOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        // add carries into months and years: 3 days after 30 January gives 2 February.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return createView(calendar);
    }

    /** Each field is followed by its separator, e.g. ("-", "-", " ", ":", "", "") gives "2024-05-01 08:30". */
    public String getSelectedTime(String yearSep, String monthSep, String daySep, String hourSep, String minuteSep, String secondSep) {
        String[] seps = {yearSep, monthSep, daySep, hourSep, minuteSep};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wheels.length; i++) {
            int value = wheels[i].getValue();
            // The year is written as it is and the other fields padded to two digits, so month 5
            // becomes "05".
            sb.append(i == 0 ? String.valueOf(value) : String.format("%02d", value)).append(seps[i]);
        }
        return sb.toString();
    }

    View createView(Calendar calendar) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        int year = calendar.get(Calendar.YEAR);
        // The month wheel shows 1 to 12 while Calendar months start at 0, hence the +1 here and
        // the -1 in the listener.
        wheels = new NumberPicker[]{
                wheel(layout, year - 10, year + 10, year),
                wheel(layout, 1, 12, calendar.get(Calendar.MONTH) + 1),
                wheel(layout, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH)),
                wheel(layout, 0, 23, calendar.get(Calendar.HOUR_OF_DAY)),
                wheel(layout, 0, 59, calendar.get(Calendar.MINUTE))};
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                // Day 1 is set so that a current date such as the 31st cannot roll the calendar
                // into the next month before its length is read; year 2024 and month 2 give a
                // maximum of 29, and NumberPicker lowers a shown 31 to that maximum.
                c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        // Only the year and month wheels change a month's length, so only they get the listener.
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        return layout;
    }

    NumberPicker wheel(LinearLayout layout, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Width 0 with weight 1 shares the row equally among the five wheels.
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
