/*
 * Turns this response into a WeekListenInfo. Each weekly record's weekStartTime is parsed into a
 * Calendar and paired with a time value in a DayEntry: the user's own records give thisWeek, and
 * the comparison records give lastWeek. Both DayLists are sorted before they are attached. The
 * result is enabled, with both lists, only when code is 1; otherwise it carries msg as its name.
 */
package com.obdera.acc.classroom.sdk.gson;

import com.obdera.classroom.listen.DayEntry;
import com.obdera.classroom.listen.DayList;
import com.obdera.classroom.listen.WeekListenInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 一周听课时长的实体
 * 
 */
public class GsonWeekClassRoomCoursePort extends GsonBean {

	public List<GsonMyWeeklyCourse> myWeeklyCourseList;
	public List<GsonOtherWeeklyCourse> otherWeeklyCourseList;

	/**
	 * @return 转化成一周听课详情
	 */
	public WeekListenInfo toWeekListenInfo() {
		final SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
		DayList myList = new DayList();
		if (myWeeklyCourseList != null) {
			for (GsonMyWeeklyCourse current : myWeeklyCourseList) {
				DayEntry entry = new DayEntry();

				Calendar c = Calendar.getInstance();
				try {
					// If weekStartTime fails to parse, the stack trace is printed and c keeps the
					// moment Calendar.getInstance() returned, so the entry is dated now instead of
					// being dropped.
					c.setTime(ft.parse(current.weekStartTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				entry.date = c;
				entry.minutes = current.allStudyTime;
				myList.addDay(entry);
			}
		}
		// Sorting happens even when the list is null or empty, so both DayLists always exist,
		// possibly empty.
		myList.sortDays();

		DayList avgList = new DayList();
		if (otherWeeklyCourseList != null) {
			for (GsonOtherWeeklyCourse current : otherWeeklyCourseList) {
				DayEntry entry = new DayEntry();

				Calendar c = Calendar.getInstance();
				try {
					c.setTime(ft.parse(current.weekStartTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				entry.date = c;
				entry.minutes = current.avgStudyTime;
				avgList.addDay(entry);
			}
		}
		avgList.sortDays();
		WeekListenInfo weekListenInfo = new WeekListenInfo();
		// Both lists are built before this check, but they are attached only on code 1; on any
		// other code they are discarded and msg is copied into name.
		if (code == 1) {
			weekListenInfo.enabled = true;
			weekListenInfo.thisWeek = myList;
			weekListenInfo.lastWeek = avgList;
		}else {
			weekListenInfo.enabled = false;
			weekListenInfo.name = msg;
		}
		return weekListenInfo;
	}
}
