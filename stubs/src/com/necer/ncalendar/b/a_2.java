// Stand-in for the NCalendar library (com.necer.ncalendar, not served): listener.OnCalendarChangedListener under
// its obfuscated name; a(DateTime) = onCalendarChanged.
package com.necer.ncalendar.b;

import org.joda.time.DateTime;

public interface a_2 {
    void a(DateTime dateTime);
}
