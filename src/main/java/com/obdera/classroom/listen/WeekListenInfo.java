/*
 * Pads and trims two DayList series so each covers the seven days ending today: fillWeeks creates
 * any missing list, then fillDays adds zero-minute entries for absent days and keeps only the
 * latest seven.
 */
package com.obdera.classroom.listen;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.obdera.acc.classroom.sdk.util.DateListUtil;
import com.obdera.acc.classroom.sdk.util.DateUtil;
import com.obdera.acc.classroom.sdk.util.SdkLogger;

/**
 * Holds the user's days (thisWeek) and the others' average over the same days (lastWeek), each
 * padded by fillWeeks to the seven days up to today.
 */
public class WeekListenInfo extends BaseInfo {

    public DayList lastWeek;
    public DayList thisWeek;

    private void fillDays(DayList dayList) {
        if (dayList == null)
            dayList = new DayList();
        if (dayList.days != null)
            DateListUtil.normalizeDays(dayList.days);
        Calendar calendar = DateUtil.getToday();
        int i = 0;
        while (true) {
            if (i >= 7) {
                // Example: 3 stored days inside the range gain 4 padded entries for a total of 7;
                // with 9 entries after sorting, subList keeps the last 7 and drops the two oldest.
                dayList.sortDays();
                if (dayList.days.size() > 7)
                    dayList.days = dayList.days.subList(-7 + dayList.days.size(), dayList.days.size());
                return;
            }
            // Matching is by exact instant, so a stored date must share getToday's time of day to
            // count as present.
            if (!dayList.containsDay(calendar)) {
                DayEntry dayEntry = new DayEntry();
                // Cloned because calendar keeps moving back a day; storing it directly would leave
                // every added entry sharing one changing Calendar.
                dayEntry.date = ((Calendar) calendar.clone());
                dayEntry.minutes = 0.0D;
                dayList.addDay(dayEntry);
                SdkLogger.log("WeekListenLineInfo", "不包含日期:" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            } else {
                SdkLogger.log("WeekListenLineInfo", "包含日期:" + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
            }
            // Field 5 is Calendar.DAY_OF_MONTH, so each step goes back one day.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            i++;
        }
    }

    /**
     * Missing lists are created here, because fillDays replaces a null argument only in its own
     * local variable.
     */
    public void fillWeeks() {
        if (this.thisWeek == null)
            this.thisWeek = new DayList();
        if (this.lastWeek == null)
            this.lastWeek = new DayList();
        fillDays(this.thisWeek);
        fillDays(this.lastWeek);
    }
}
