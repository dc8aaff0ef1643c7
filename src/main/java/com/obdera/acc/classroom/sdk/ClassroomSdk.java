/*
 * Wraps the classroom HTTP endpoints behind one shared instance. Each public method builds a URL
 * with ClassroomApi and fetches and parses it through get into a Gson bean. It then copies the
 * bean's fields into the view model the screens use. A missing response gives null, or code 0 from
 * sendInteract, and a server code of 1 is what marks a result as enabled.
 */
package com.obdera.acc.classroom.sdk;

import com.obdera.acc.classroom.sdk.gson.GsonBean;
import com.obdera.acc.classroom.sdk.gson.GsonDynamicFunction;
import com.obdera.acc.classroom.sdk.gson.GsonDynamicFunctionMap;
import com.obdera.acc.classroom.sdk.gson.GsonHearCourseLength;
import com.obdera.acc.classroom.sdk.gson.GsonInteractResult;
import com.obdera.acc.classroom.sdk.gson.GsonNearbyPersonGetUserinfo;
import com.obdera.acc.classroom.sdk.gson.GsonQuestionPort;
import com.obdera.acc.classroom.sdk.gson.GsonWeekClassRoomCoursePort;
import com.obdera.acc.classroom.sdk.util.HttpRequester;
import com.obdera.classroom.listen.CourseItem;
import com.obdera.classroom.listen.CourseList;
import com.obdera.classroom.listen.DetailInfo;
import com.obdera.classroom.listen.PlayStat;
import com.obdera.classroom.listen.TimeRange;
import com.obdera.classroom.listen.WeekListenInfo;

import java.util.ArrayList;

/**
 * 课堂接口的入口：用ClassroomApi生成地址，HttpRequester请求，JsonParser解析
 */
public class ClassroomSdk {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ClassroomSdk instance;

	private final HttpRequester requester = new HttpRequester();

	/**
	 * Synchronized so that two threads calling this for the first time cannot each create their
	 * own instance.
	 */
	public static synchronized ClassroomSdk getInstance() {
		if (instance == null) {
			instance = new ClassroomSdk();
		}
		return instance;
	}

	/**
	 * Returns null without parsing when the requester gives no body; otherwise whatever JsonParser
	 * makes of the text is returned as is.
	 */
	private <T> T get(String url, Class<T> type) {
		String json = requester.getRequest(url);
		return json == null ? null : JsonParser.fromJson(json, type);
	}

	/**
	 * 旁听课程（产品服务动态信息）
	 */
	public CourseList getCourseList(String appKey, String version) {
		GsonDynamicFunction result = get(ClassroomApi.getDynamicFunction(appKey, version),
				GsonDynamicFunction.class);
		if (result == null) {
			return null;
		}
		CourseList list = new CourseList();
		// Only code 1 enables the list; the server message is carried as the list name in every
		// case.
		list.enabled = result.code == 1;
		list.name = result.msg;
		// The item list is always created, so callers can iterate it even when the server sent no
		// entries.
		list.items = new ArrayList<CourseItem>();
		if (result.dynamicFunctionMap != null) {
			for (GsonDynamicFunctionMap map : result.dynamicFunctionMap) {
				CourseItem item = new CourseItem();
				// The CourseItem fields hold the bean's fields under other names: url goes into
				// startTime, discribie into endTime, onlineTime into teacher, functionType into
				// sortOrder and appsign into status. Readers of CourseItem must use this mapping.
				item.courseName = map.functionName;
				item.startTime = map.url;
				item.endTime = map.discribie;
				item.imageUrl = map.icon;
				item.teacher = map.onlineTime;
				item.sortOrder = map.functionType;
				item.status = map.appsign;
				list.items.add(item);
			}
		}
		return list;
	}

	/**
	 * 听课时长：startMillis为本周，endMillis为总共
	 */
	public TimeRange getTimeRange(String userId, String subjectId, String version) {
		GsonHearCourseLength result = get(ClassroomApi.getHearCourseLength(userId, subjectId, version),
				GsonHearCourseLength.class);
		if (result == null) {
			return null;
		}
		TimeRange range = new TimeRange();
		range.enabled = result.code == 1;
		range.name = result.msg;
		range.startMillis = result.weekHearCourseLength;
		range.endMillis = result.userAllHearCourseLength;
		return range;
	}

	/**
	 * 一周听课时长：thisWeek为自己的，lastWeek为平均的
	 */
	public WeekListenInfo getWeekListenInfo(String userId, String subjectId, String version) {
		GsonWeekClassRoomCoursePort result = get(ClassroomApi.getWeekClassroomCourse(userId, subjectId, version),
				GsonWeekClassRoomCoursePort.class);
		// The field mapping for this endpoint lives in the bean's own toWeekListenInfo.
		return result == null ? null : result.toWeekListenInfo();
	}

	/**
	 * 做题情况：listenedSeconds为本周做题数，totalSeconds为总题数，percent为平均正确率
	 */
	public PlayStat getPlayStat(String userId, String subjectId, String version) {
		GsonQuestionPort result = get(ClassroomApi.getQuestionList(userId, subjectId, version),
				GsonQuestionPort.class);
		if (result == null) {
			return null;
		}
		PlayStat stat = new PlayStat();
		stat.enabled = result.code == 1;
		stat.name = result.msg;
		stat.listenedSeconds = result.weekDoquestionCount;
		stat.totalSeconds = result.userQuesCount;
		stat.percent = result.avgDoQuestionAccuracy;
		return stat;
	}

	/**
	 * 最新的点赞、鼓励、踩消息
	 */
	public GsonInteractResult getInteractResult(String version, String userId, String appSign, String endTime) {
		// The bean is handed back unconverted; null when there was no response body.
		return get(ClassroomApi.getEndorseUser(version, userId, appSign, endTime), GsonInteractResult.class);
	}

	/**
	 * 附近的人的详细资料：title用户名，subtitle头像，link性别，cover签名，author地区，summary省份，tags科目
	 */
	public DetailInfo getUserDetail(String userId, String version) {
		GsonNearbyPersonGetUserinfo result = get(ClassroomApi.getNearbyPersonInfo(userId, version),
				GsonNearbyPersonGetUserinfo.class);
		if (result == null) {
			return null;
		}
		DetailInfo info = new DetailInfo();
		// Enabled needs both code 1 and a userInfo block. Without userInfo every detail field
		// keeps the DetailInfo default, but the message is still copied.
		info.enabled = result.code == 1 && result.userInfo != null;
		info.name = result.msg;
		if (result.userInfo != null) {
			info.title = result.userInfo.userName;
			info.subtitle = result.userInfo.iconUrl;
			info.link = result.userInfo.sex;
			info.cover = result.userInfo.sign;
			info.author = result.userInfo.area;
			info.summary = result.userInfo.province;
			if (result.userInfo.eduSubjectNameList != null) {
				for (com.obdera.acc.classroom.sdk.gson.GsonUserInfo.Subject subject : result.userInfo.eduSubjectNameList) {
					// Tags are appended to the list DetailInfo already holds, in the server's
					// order; this method never creates that list.
					info.tags.add(subject.getEduSubjectName());
				}
			}
		}
		return info;
	}

	/**
	 * 点赞、鼓励或踩：返回服务器的code，1成功，2已经发过，0失败
	 */
	public int sendInteract(String userId, String userName, String iconUrl, String praiseUser,
			int actionType, String version, String appSign) {
		GsonBean result = get(ClassroomApi.updateEndorse(praiseUser, userId, version, userName, appSign,
				iconUrl, String.valueOf(actionType)), GsonBean.class);
		// A missing or unparsable response is reported as 0, the same value the server uses for
		// failure.
		return result == null ? 0 : result.code;
	}

	/**
	 * Same request and result as sendInteract, with the arguments passed straight through.
	 */
	public int submitPraise(String userId, String userName, String iconUrl, String praiseUser,
			int actionType, String version, String appSign) {
		return sendInteract(userId, userName, iconUrl, praiseUser, actionType, version, appSign);
	}
}
