/*
 * Live course details: room name, description, teacher name and teacher avatar URL.
 */
package com.obdera.webcast.vo;

/**
 * 直播课程类
 */
public class CourseVO{
	public String roomName;
	/**
	 * 直播描述
	 */
	public String desc;
	/**
	 * 老师名称
	 */
	public String teacherName;
	/**
	 * 老师头像图片链接
	 */
	public String teacherImgUrl;

}
