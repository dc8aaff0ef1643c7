/*
 * List of course items carrying BaseInfo's name and enabled flag.
 */
package com.obdera.classroom.listen;

import java.util.List;

public class CourseList extends BaseInfo {
	public List<CourseItem> items;
}
