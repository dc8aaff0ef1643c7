/*
 * Holds one section's name and three times. ReportParser stores each time after dividing the
 * response's integer value by 60, so 90 becomes 1.5.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

public class SectionReport implements Serializable {
	private String smallName;
	private float studyTime;// 课程时间(分钟)
	private float hearTime;// 听课时间(分钟)
	private float avgHearTime;// 平均听课时间(分钟)
	public void setSmallName(String smallName) {
		this.smallName = smallName;
	}
	public void setStudyTime(float studyTime) {
		this.studyTime = studyTime;
	}
	public void setHearTime(float hearTime) {
		this.hearTime = hearTime;
	}
	public void setAvgHearTime(float avgHearTime) {
		this.avgHearTime = avgHearTime;
	}
	
	
}
