/*
 * Start and end times in milliseconds, plus BaseInfo's fields.
 */
package com.obdera.classroom.listen;

public class TimeRange extends BaseInfo{
	public long startMillis;
	public long endMillis;
}
