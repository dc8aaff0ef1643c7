/*
 * Builds signed GET request URLs for classroom endpoints. Each method takes one formatted
 * timestamp, computes a pkey as the MD5 of a method-specific concatenation of request fields, that
 * timestamp and secret material, puts the fields into a map and passes the map with a base URL to
 * CommonUtils.buildUrl. The secret material is a fixed salt literal, ApiConfig.personalKey, the
 * login key stored in AppPreferences, or some mix of these. The concatenation order differs from
 * method to method, and any change to it changes the digest. The two endorse methods also send a
 * siteID that getSiteId derives from BaseApplication.emailDomain.
 */
package com.obdera.acc.classroom.sdk;

import com.obdera.acc.classroom.sdk.util.CommonUtils;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.activity.BaseApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 课堂相关接口的请求地址生成
 */
public class ClassroomApi {

	/**
	 * 获取产品服务动态信息
	 * 
	 * @param appKey
	 * @param version
	 */
    public static String getDynamicFunction(String appKey, String version) {
        // The timestamp is read once and reused for both the hash and the time parameter, so the
        // two always carry the same value.
        String time = CommonUtils.formatDate(new Date());
        // Signed over appKey, time and version plus the salt. No login data is read here, so this
        // URL can be built before any login.
        String pkey = CommonUtils.md5(appKey + time + version
                + "YOUR_SIGN_SALT");
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("time", time);
        // Every method sends platformSource "1". The user-level methods also put the same literal
        // "1" inside their hash input.
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("appkey", appKey);
        return CommonUtils.buildUrl("http://manage.mobile.example/analysisApi/classroom/getDynamicFunction.shtm", params);
    }

	/**
	 * 获取听课时长
	 * 
	 * @param userId
	 * @param subjectId
	 * @param version
	 */
    public static String getHearCourseLength(String userId, String subjectId,
            String version) {
        String time = CommonUtils.formatDate(new Date());
        // ltime is sent as a parameter but is not hashed. The login key is the reverse: it is
        // hashed but never sent.
        String ltime = AppPreferences.getInstance().getLoginTime();
        // The order is userId, subjectId, "1", version, time, login key, personalKey. For example,
        // userId "u", subjectId "s", version "v" and time "t" give md5("us1vt" + loginKey +
        // personalKey).
        String pkey = CommonUtils.md5(userId + subjectId + "1" + version + time
                + AppPreferences.getInstance().getLoginKey()
                + ApiConfig.personalKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ltime", ltime);
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("subjectID", subjectId);
        params.put("userID", userId);
        return CommonUtils.buildUrl(ApiConfig.courseApi
                + ApiConfig.hearCourseLengthUrl, params);
    }

	/**
	 * 获取当前课程的问题列表
	 * 
	 * @param userId
	 * @param subjectId
	 * @param version
	 */
    public static String getQuestionList(String userId, String subjectId,
            String version) {
        String time = CommonUtils.formatDate(new Date());
        String ltime = AppPreferences.getInstance().getLoginTime();
        String sign = AppPreferences.getInstance().getLoginKey();
        // Same fields as getHearCourseLength, but personalKey comes before the login key, so the
        // two methods produce different digests for identical inputs.
        String pkey = CommonUtils.md5(userId + subjectId + "1" + version + time
                + ApiConfig.personalKey + sign);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ltime", ltime);
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("subjectID", subjectId);
        params.put("userID", userId);
        return CommonUtils.buildUrl(ApiConfig.courseApi
                + ApiConfig.questionPortUrl, params);
    }

	/**
	 * 获取附近的人
	 * 
	 * @param userId
	 * @param version
	 */
    public static String getNearbyPersonInfo(String userId, String version) {
        String time = CommonUtils.formatDate(new Date());
        // No subject is involved, so the hash starts directly with userId followed by "1".
        String pkey = CommonUtils.md5(userId + "1" + version + time
                + AppPreferences.getInstance().getLoginKey()
                + ApiConfig.personalKey);
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the neighbouring methods, ltime is read straight from preferences at insertion
        // rather than cached in a local first.
        params.put("ltime", AppPreferences.getInstance().getLoginTime());
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("userID", userId);
        return CommonUtils.buildUrl(ApiConfig.courseApi
                + ApiConfig.nearbyPersonInfoUrl, params);
    }

	/**
	 * 获取当前的周课程表
	 * 
	 * @param userId
	 * @param subjectId
	 * @param version
	 */
    public static String getWeekClassroomCourse(String userId, String subjectId,
            String version) {
        String time = CommonUtils.formatDate(new Date());
        String ltime = AppPreferences.getInstance().getLoginTime();
        String sign = AppPreferences.getInstance().getLoginKey();
        // Here time sits before "1", whereas getQuestionList places it after version. The hash
        // input is userId, subjectId, time, "1", version, personalKey, login key.
        String pkey = CommonUtils.md5(userId + subjectId + time + "1"
                + version + ApiConfig.personalKey + sign);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ltime", ltime);
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("subjectID", subjectId);
        params.put("userID", userId);
        return CommonUtils.buildUrl(ApiConfig.courseApi
                + ApiConfig.weekClassroomCourseUrl, params);
    }

	/**
	 * 订阅的本周课程列表
	 * 
	 * @param id
	 * @param version
	 */
    public static String getSubscribeContent(String id, String version) {
        String time = CommonUtils.formatDate(new Date());
        // No login time or login key is used. Only id, "1", version, time and personalKey are
        // signed, and the id is sent under the key "ID".
        String pkey = CommonUtils.md5(id + "1" + version + time + ApiConfig.personalKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("ID", id);
        return CommonUtils.buildUrl(ApiConfig.courseApi
                + ApiConfig.subscribeContentUrl, params);
    }

    /**
     * 获取最新点赞用户数
     * 
     * @param version
     * @param userId
     * @param appSign
     * @param endTime
     */
    public static String getEndorseUser(String version, String userId, String appSign, String endTime) {
        String time = CommonUtils.formatDate(new Date());
        // Only userId and time are signed with the salt. version, appSign, endTime and siteID
        // travel unsigned.
        String pkey = CommonUtils.md5(userId + time + "YOUR_SIGN_SALT");
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        params.put("userID", userId);
        params.put("appSign", appSign);
        params.put("endTime", endTime);
        // siteID is recomputed on every call from the current emailDomain value.
        params.put("siteID", getSiteId());
        return CommonUtils.buildUrl("http://manage.mobile.example/analysisApi/classroom/getEndorseUser.shtm", params);
    }
    
    /**
     * 点赞更新
     * 
     * @param praiseUser 被点赞的人的userID
     * 
     * @param userId  点赞用户的userID
     * 
     * @param praiseUserName  点赞用户的userName
     */
    public static String updateEndorse(String praiseUser, String userId, String version, String praiseUserName,
            String appSign, String iconUrl, String actionType) {
        String time = CommonUtils.formatDate(new Date());
        // Signed over userId, time and praiseUser in that order plus the salt. praiseUserName,
        // iconUrl and actionType are not part of the digest.
        String pkey = CommonUtils.md5(userId + time + praiseUser + "YOUR_SIGN_SALT");
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkey", pkey);
        params.put("time", time);
        params.put("platformSource", "1");
        params.put("version", version);
        // 点赞用户id
        params.put("userID", userId);
        // 被点赞的用户id
        params.put("praiseUser", praiseUser);
        // 点赞用户名称
        params.put("praiseUserName", praiseUserName);
        params.put("appSign", appSign);
        params.put("iconUrl", iconUrl);
        params.put("actionType", actionType);
        params.put("siteID", getSiteId());
        return CommonUtils.buildUrl("http://manage.mobile.example/analysisApi/classroom/updateEndorse.shtm", params);
    }
    
    /**
     * 获取所属网站ID
     */
    public static String getSiteId() {
		// "1" is the fallback, returned when emailDomain matches none of the listed domains.
		String siteId = "1";
		// The literal is the receiver of equals, so a null emailDomain raises no exception and
		// simply falls through to the default.
		if ("@accounting.example".equals(BaseApplication.emailDomain)) {
			siteId = "1";
		} else if ("@law.example".equals(BaseApplication.emailDomain)) {
			siteId = "2";
		} else if ("@selfstudy.example".equals(BaseApplication.emailDomain)) {
			siteId = "3";
		} else if ("@construction.example".equals(BaseApplication.emailDomain)) {
			siteId = "4";
		} else if ("@medical.example".equals(BaseApplication.emailDomain)) {
			siteId = "5";
		} else if ("@k12.example".equals(BaseApplication.emailDomain)) {
			siteId = "6";
		} else if ("@site7.example".equals(BaseApplication.emailDomain)) {
			siteId = "7";
		} else if ("@site8.example".equals(BaseApplication.emailDomain)) {
			siteId = "8";
		} else if ("@tax.example".equals(BaseApplication.emailDomain)) {
			siteId = "9";
		}
		// The result is always one of the strings "1" through "9".
		return siteId;
	}

}
