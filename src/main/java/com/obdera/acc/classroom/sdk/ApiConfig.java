package com.obdera.acc.classroom.sdk;

import com.obdera.frame.account.ConfigManager;

/**
 * 接口与配置文件
 */
public class ApiConfig {
	// 课程API
	public static final String courseApi = ConfigManager.getInstance().getProperties()
			.getProperty("courseapi");
	// 域名
	public static final String domain = ConfigManager.getInstance().getProperties()
			.getProperty("domain");

	// 我的科目接口
	public static final String mySubjectUrl = ConfigManager.getInstance().getProperties()
			.getProperty("COURSE_MYSUBJECT_INTERFACE");
	// cware接口
	public static final String cwareUrl = ConfigManager.getInstance().getProperties()
			.getProperty("COURSE_CWARE_INTERFACE");
	// 获取课程详情接口
	public static final String courseDetailUrl = ConfigManager.getInstance().getProperties()
			.getProperty("GET_COURSE_DETAIL");

	// 获取附近的人接口
	public static String nearbyPersonInfoUrl = ConfigManager.getInstance().getProperties()
			.getProperty("NEARBY_PERSON_GETUSER_INFO");
	// 获取当前课程的问题列表
	public static final String questionPortUrl = ConfigManager.getInstance().getProperties()
			.getProperty("GET_QUESTION_PORT");
	// 获取当前课程的听课时长
	public static final String hearCourseLengthUrl = ConfigManager.getInstance().getProperties()
			.getProperty("GET_HEAR_COURSE_LENGTH");
	// 获取当前周课表
	public static final String weekClassroomCourseUrl = ConfigManager.getInstance()
			.getProperties().getProperty("GET_WEEK_CLASSROOM_COURSE_PORT");
	// 订阅的本周课程列表，接口
	public static final String subscribeContentUrl = ConfigManager.getInstance().getProperties()
			.getProperty("GET_SUBSCRI_CONTENT");
	// 获取章节学习情况接口
	public static final String chapterStudyReportUrl = ConfigManager.getInstance()
			.getProperties().getProperty("GET_CHAPTER_STUDY_REPORT");
	// 请求登录的接口
	public static final String loginUrl = ConfigManager.getInstance().getProperties()
	.getProperty("USER_LOGIN");

	// 获取播放授权码的接口
	public static final String cwareKeyUrl = ConfigManager.getInstance().getProperties()
			.getProperty("GET_CWARE_KEY");
	// 通用key 3
    public static final String personalKey = ConfigManager.getInstance().getProperties()
            .getProperty("PERSONAL_KEY3");
	
}
