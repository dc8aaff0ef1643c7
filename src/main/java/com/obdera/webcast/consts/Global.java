/*
 * Holds mutable static state shared across the app: session and user identity, room and course
 * ids, document position, screen and video sizes, and app identifiers. Fields are read and written
 * directly with no synchronization, so any class sees whatever value was assigned most recently.
 * Most have defaults, but videoPlayUrl, androidJsonStr, docName, teacherId and several others stay
 * null until some code assigns them.
 */
package com.obdera.webcast.consts;

import com.obdera.webcast.vo.NetLineItemVO;

public class Global {
	public static String sid = "";
	public static String userName = "";
	public static String userNick = "";
	/**
	 * roomId and userId start as "9" and "1" rather than empty, so code that reads them before
	 * login gets these values.
	 */
	public static String roomId = "9";
	public static String userId = "1";
	public static String docUrl = "";
	public static String urlplaykey = "http://m.livecourse.example/api/live/services/getPollUrlPath.shtm";
	public static NetLineItemVO videoPlayUrl;
	public static int onlineNum;
	public static String currentIp = "";
	public static String androidJsonStr;
	public static String sharePreferenceName = "chinatetSharePreferences";
	public static Integer client_type = 1;
	public static String AppName = "示例移动直播";
	public static String AppVersion = "2.1.0";
	public static String AppId = "YOUR_APP_ID";
	public final static String URLKEY = "YOUR_URL_KEY";
	public static String domain = "livecourse";
	
	public static Integer play_type = 0;//课程类型
	public static int chatMinW = 200;
	public static int topBarHeight = 30;
	public static int screenW;
	public static int screenH;
	public static Long useTotalTime = 0L;
	
	public static int videoWidth = 640;
	public static int videoHeight = 480;
	
	/**
	 * These five codes take the values 1 to 5 and must stay distinct for any code that branches on
	 * them.
	 */
	public final static int SEND_SMS_REQUEST = 1;
	public final static int RECODE_KICK_USER = 2;
	public final static int RECODE_REOMVE_USER = 3;
	public final static int REQUEST_FAIL = 4;
	public final static int SOCKET_CONNECT_OUTTIMES = 5;
	
	
	public static int docId;
	public static int docPage;
	public static String docName;
	public static String stuHasSpeak;
	public static int shutuptag = 0;
	public static int room_mode = 3;
	public static int classRest;
	
	public static String appKey = "YOUR_APP_KEY";
	
	public static String teacherId;
	public static String course_code = "livecourse_418567";
	public static Boolean teacher_online = false;
	/**
	 * Stays null until WebViewClientEx.shouldOverrideUrlLoading stores a course-site cookie. It
	 * then holds the whole cookie string for that URL, not a single cookie value.
	 */
	public static String JSESSIONID;
	public static String teacherFlag = "";
}
