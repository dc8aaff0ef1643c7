/*
 * All fields are public strings, numbers and times included, with no conversion or checks.
 */
package com.obdera.classroom.cdelplayer.paper;

/**
 * 讲义学习记录（user_study_action 表的一行）
 */
public class PaperPlayRecord {
	public String cwareId;
	public String videoId;
	public String jyId;
	public String userId;
	public String studyTime;
	public String duration;
	public String videoPlayPosition;
}
