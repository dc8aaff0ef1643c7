/*
 * Ordered collection of DayEntry values that WeekListenInfo pads and trims to one week.
 */
package com.obdera.classroom.listen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DayList {
    public List<DayEntry> days;

    public DayList() {
        this.days = new ArrayList();
    }

    public void addDay(DayEntry day) {
        this.days.add(day);
    }

    /**
     * Sorts ascending by Calendar time, so the oldest day comes first.
     */
    public void sortDays() {
        Collections.sort(this.days, new Comparator() {
            public int compare(Object first, Object second) {
                return compareDays((DayEntry) first, (DayEntry) second);
            }


            public int compareDays(DayEntry dayEntryA, DayEntry dayEntryB) {
                return dayEntryA.date.compareTo(dayEntryB.date);
            }
        });
    }

    /**
     * True only when some entry's date equals calendar to the millisecond, because
     * Calendar.compareTo compares time values; an empty list gives false.
     */
    public boolean containsDay(Calendar calendar) {
        Iterator iterator = this.days.iterator();
        do {
            if (!iterator.hasNext())
                return false;
        } while (((DayEntry) iterator.next()).date.compareTo(calendar) != 0);
        return true;
    }
}
