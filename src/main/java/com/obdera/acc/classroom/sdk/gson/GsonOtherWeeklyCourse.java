/*
 * Weekly record for the comparison series; toWeekListenInfo reads only its weekStartTime and
 * avgStudyTime.
 */
package com.obdera.acc.classroom.sdk.gson;

public class GsonOtherWeeklyCourse {

	public String weekStartTime;
	public String weekEndTime;
	public long weekTime;
	public int yearTime;
	public long avgStudyTime;
}
