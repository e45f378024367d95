// Stand-in for the NCalendar library (com.necer.ncalendar, not served): the listener told the selected day.
package com.necer.ncalendar.listener;

import org.joda.time.DateTime;

public interface OnCalendarChangedListener {
    void onCalendarChanged(DateTime dateTime);
}
