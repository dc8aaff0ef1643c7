/*
 * Seconds totals and a percent, with BaseInfo's name and flag.
 */
package com.obdera.classroom.listen;

public class PlayStat extends BaseInfo {

	public int totalSeconds;

	public int listenedSeconds;

	public float percent;
}
