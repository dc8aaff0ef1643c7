/*
 * Pairs a day with its listening minutes. equals compares the exact Calendar instant, while
 * hashCode uses only the yyyy-MM-dd date, so equal entries hash alike, and entries on the same day
 * at different times also hash alike.
 */
package com.obdera.classroom.listen;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DayEntry {
    public Calendar date;
    public double minutes;

    public boolean equals(Object other) {
        if ((other != null) && ((other instanceof DayEntry)) && (this.date.compareTo(((DayEntry) other).date) == 0))
            return true;
        return false;
    }

    public int hashCode() {
        return new SimpleDateFormat("yyyy-MM-dd").format(this.date.getTime()).hashCode();
    }
}
