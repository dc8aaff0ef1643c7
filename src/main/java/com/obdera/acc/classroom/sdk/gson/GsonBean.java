/*
 * Base holder for a status code and a message; toWeekListenInfo in GsonWeekClassRoomCoursePort
 * treats code 1 as success.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * gson实体基类，所有服务器返回的数据可以继承这个类，
 */
public class GsonBean {

	public int code;
	public String msg;
}
