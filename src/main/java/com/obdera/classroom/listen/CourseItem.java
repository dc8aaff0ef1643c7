/*
 * Plain data for one course: times, teacher, status, order, image.
 */
package com.obdera.classroom.listen;

public class CourseItem {
	public String courseName;
	public int status;

	public String startTime;

	public String endTime;
	public String teacher;
	public int sortOrder;
	public String imageUrl;
}
