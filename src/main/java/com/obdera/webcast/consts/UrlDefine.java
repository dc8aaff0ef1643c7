/*
 * Collects the HTTP endpoint addresses the app uses. Most are absolute. ADDUSER, USER_LIST,
 * GETSERVICETIME and GETLISTENURL are bare file names with no host; REQUEST, described as the chat
 * API root, ends in a slash, so appending one of them to it yields a full path. UPLOAD_MEDIA
 * carries #CSID#, #USERNAME#, #NICKNAME#, #MSGTYPE# and #KEY# placeholders to be substituted
 * before the address is requested.
 */
package com.obdera.webcast.consts;

public class UrlDefine {

	/**
	 * No trailing slash, so the paths joined to it each begin with one.
	 */
	public static String WEB_URL = "http://m.livecourse.example";
	
	/**
	 * WEB_LOGIN and gotoURL are built from WEB_URL once, at class initialization. Assigning
	 * WEB_URL later leaves them unchanged.
	 */
	public final static String WEB_LOGIN = WEB_URL + "/api/loginDispose.shtm";
	
	public static String gotoURL = WEB_URL + "/live/courseListInit.shtm";
	
	/** 聊天室接口API根路径  */
	public static String REQUEST = "http://www.livecourse.example/zbapi/api/live/";
	
	/** 检查用户购买课程  */
	public static String CHECK_BUY_CLASS = "http://www.livecourse.example/op/api/live/checkEnter.shtm";
	
	/**
	 * ROOMINFO and GETSOCKETKEY share REQUEST's host and zbapi prefix but spell out the full
	 * address rather than joining REQUEST.
	 */
	public static String ROOMINFO = "http://www.livecourse.example/zbapi/api/mobile/room_init.shtm";
	
	public static String GETSOCKETKEY = "http://www.livecourse.example/zbapi/liveService/encrypt.shtm";
	
	/** 增加、修改 用户  */
	public static String ADDUSER = "adduser.shtm";
	
	/** 用户列表 */
	public static String USER_LIST = "userlist.shtm";
	
	/** 取得服务器时间  */
	public static String GETSERVICETIME = "getcurtime.shtm";
	
	/** 取得聊天系统 直播信息 */
	public static String GETLISTENURL = "serverInfo.shtm";
	
	/** 聊天室图片上传服务器接口  */
	public static String CHATUPLOADIMG = "http://www.livecourse.example/zbapi/expupload/uploadImage.jsp";
	
	/** 聊天室图片下载服务器   */
	public static String CHATIMGLOAD = "http://gongxiang.livecourse.example/pic/chat/";
	
	/** FOR FLASH MEDIA UPLOAD  */
	public static String UPLOAD_MEDIA = "http://www.livecourse.example/zbapi/api/upload/uploadMediaRtn.shtm?csid=#CSID#&username=#USERNAME#&nickname=#NICKNAME#&msgtype=#MSGTYPE#&key=#KEY#";
	/** FOR FLASH MEDIA PLAY */
	public static String PLAY_MEDIA = "http://www.livecourse.example/chat/";
	
	/** 播放地址 */
	public static String playUrls = "http://www.livecourse.example/zbapi/api/fms/ippolicy_failoverlist_zbcdn.shtm";
	
	/**
	 * Absolute like ROOMINFO, though not under REQUEST's live path.
	 */
	public static String QUESTION_SEARCH_URL = "http://www.livecourse.example/zbapi/question/questionSearch.shtm";
	
	/** 取得课程信息 */
	public static String COURSEINFO_URL = "http://www.livecourse.example/op/api/live/getZbCourseInfo.shtm";
	
	
	
}
