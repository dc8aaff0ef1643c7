package com.obdera.acc.classroom.sdk.gson;

/**
 * 听课时长的相关信息
 * 
 */
public class GsonHearCourseLength extends GsonBean {

	// 用户总共的听课时长
	public long userAllHearCourseLength;
	// 用户这周听课的时长
	public long weekHearCourseLength;
}
