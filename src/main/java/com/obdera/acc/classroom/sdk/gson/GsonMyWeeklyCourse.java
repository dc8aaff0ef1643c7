package com.obdera.acc.classroom.sdk.gson;

/**
 * 我的一周听课信息
 * 
 */
public class GsonMyWeeklyCourse {

	/**
	 * Parsed as yyyy-MM-dd in GsonWeekClassRoomCoursePort.toWeekListenInfo(), for example "2015-03-02".
	 */
	public String weekStartTime;
	public String weekEndTime;
	public long weekTime;
	public int yearTime;
	/**
	 * Copied as is into DayEntry.minutes.
	 */
	public long allStudyTime;
}
