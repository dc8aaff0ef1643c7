/*
 * Builds signed query URLs for the course API. getApiUrl maps a request type to the configured
 * "courseapi" base plus an endpoint path from the same properties. buildSignedUrl and
 * buildCourseUrl collect type-specific parameters from the user session, stored preferences and
 * the app version. They add a "pkey" that is the MD5 of a fixed concatenation of those values with
 * the current time, then pass everything to appendParams, or to StringUtil.buildUrl for chapter
 * lists. Every method is static and reads shared singletons, so results depend on the session and
 * preferences at call time, and a type a method does not handle yields an empty string.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.net.Uri;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class CourseApiParams {

	/**
	 * Each case builds its MD5 source from its own field order. For "Subject" it is sid + "1" +
	 * version + time + privateKey + personalKey, so sid "7" and version "3.0" start the source
	 * with "713.0", followed by the time and the two keys. Types outside the four cases match no
	 * branch and return the initial empty string.
	 */
	public static String buildSignedUrl(String urlType, Context context) {
		String url = "";
		Properties prop = ConfigManager.getInstance().getProperties();
		String ltime =   AppPreferences.getInstance().getLtime();
		// One time string goes into both the signature and the "time" parameter, so it is taken
		// once per call and the two always agree.
		String time = DateUtil.formatDateTime(new Date());
		String appkey = DeviceInfo.getAppKey(context);
		Map<String, String> params = new HashMap<String, String>();
		// Only the "Subject" case sends this, as "_t"; a new random long per call makes each URL
		// differ even when every other parameter matches.
		String random = String.valueOf(new Random().nextLong());
		String version = DeviceInfo.getAppVersion(context);
		String personalKey = AppPreferences.getInstance().getPersonalKey();
		switch (urlType) {
		case "Cware":
			String md5key2 = UserSession.getSid() + UserSession.getSubjectId()
					+ "1" + version + prop.getProperty("PERSONAL_KEY3")
					+ personalKey + time;
			String pkey = Md5Util.md5Utf8(md5key2);
			params.put("appkey", appkey);
			params.put("eduSubjectID", UserSession.getSubjectId());
			params.put("ltime", ltime);
			params.put("time", time);
			params.put("sid", UserSession.getSid());
			params.put("platformSource", "1");
			params.put("version", version);
			params.put("vflag", "1");
			// Sent with an empty value; appendQueryParameter still writes the key, giving
			// "fordown=" in the query.
			params.put("fordown", "");
			params.put("pkey", pkey);
			url = appendParams(getApiUrl(urlType), params);
			break;
		case "Free_Cware":
			String md5Key = UserSession.getSubjectId() + "1" + version + time
					+ personalKey
					+ AppPreferences.getInstance().getPrivateKey();
			params.put("pkey", Md5Util.md5Utf8(md5Key));
			params.put("time", time);
			params.put("courseID", UserSession.getSubjectId());
			params.put("platformSource", "1");
			params.put("version", version);
			params.put("ltime", ltime);
			url = appendParams(getApiUrl(urlType), params);
			break;
		case "Subject":
			String md5Key1 = UserSession.getSid() + "1" + version + time
					+ AppPreferences.getInstance().getPrivateKey()
					+ personalKey;

			String pkey1 = Md5Util.md5Utf8(md5Key1);
			params.put("_t", random);
			params.put("appkey", DeviceInfo.getAppKey(context));
			params.put("ltime", ltime);
			params.put("pkey", pkey1);
			params.put("platformSource", "1");
			params.put("time", time);
			params.put("sid", UserSession.getSid());
			params.put("version", version);
			url = appendParams(getApiUrl(urlType), params);
			break;

		case "MajorList":
			String pkey2 = Md5Util.md5Utf8("0" + time + personalKey
					+ AppPreferences.getInstance().getPrivateKey());
			params.put("ltime", ltime);
			params.put("pkey", pkey2);
			params.put("time", time);
			params.put("seltype", "");
			params.put("uid", "");
			params.put("deviceID", "0");
			url = appendParams(getApiUrl(urlType), params);
			break;
		}

		return url;
	}

	/**
	 * Returns url unchanged when it or params is null. Uri.Builder percent-encodes each key and
	 * value. Because params is a HashMap, the order of the query pairs is not fixed, but no
	 * signature depends on that order because each pkey is computed from the values directly.
	 */
	public static String appendParams(String url, Map<String, String> params) {
		if (url != null && params != null) {
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			return builder.toString();
		}
		return url;
	}

	public static String getApiUrl(String urlType) {
		Properties prop = ConfigManager.getInstance().getProperties();
		String url = "";
		switch (urlType) {
		case "Cware":
			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_GETUSERWAREBYSUBJECTID");
			break;
		case "Free_Cware":
			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_GETCOURSEWARESBYCOURSE");
			break;
		case "Subject":
			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_GETUSERCOURSELIST");
			break;
		case "GET_USER_STUDY_INFO":
			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_GETUSERSTUDYINFO");
			break;
		case "MajorList":

			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_MOBILEMAJORJSON");
			break;
		case "Get_CwareProgress":
			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_GETCWAREPROGRESS");
			break;
		}
		// trim strips whitespace that a property value may carry; an unmatched type gives "" here.
		return url.trim();
	}

	/**
	 * cwareId and selectedSubjectId only affect the "ChapterListInfo", "GET_USER_STUDY_INFO" and
	 * "Get_CwareProgress" cases; any other type returns "".
	 */
	public static String buildCourseUrl(String urlType, Context context,
			String cwareId, String selectedSubjectId) {

		String uid = UserSession.getUid();
		Properties prop = ConfigManager.getInstance().getProperties();
		String time = DateUtil.formatDateTime(new Date());
		String ltime =   AppPreferences.getInstance().getLtime();
		String personalKey = AppPreferences.getInstance().getPersonalKey();
		Map<String, String> params = new HashMap<String, String>();
		String version = DeviceInfo.getAppVersion(context);
		String url;
		String getType;

		switch (urlType) {
		case "ChapterListInfo":
			// 获取Properties
			Properties cdProperties =
					ConfigManager.getInstance().getProperties();
			final Map<String, String> cdparams = new HashMap<String, String>();
			if (UserSession.isBought())
				getType = "2";
			else
				getType = "1";
				// Runs whether or not the course is bought, because without braces only the
				// getType assignment belongs to the if/else. This case signs with md5Raw rather
				// than md5Utf8, puts the username cookie in both the signature and the query, and
				// builds the URL through StringUtil.buildUrl.
				String ltime1 =   AppPreferences.getInstance().getLtime();
				String pkey = Md5Util.md5Raw(getType + UserSession.getCookie()
					+ cwareId
					+ "1"
					+ version
					+ time
					+ AppPreferences.getInstance().getPersonalKey()
					+ AppPreferences.getInstance().getPrivateKey());
			cdparams.put("cwID", cwareId);
			cdparams.put("freeOpenVersion", "");
			cdparams.put("getType", getType);
			cdparams.put("innerCwareID", "");
			cdparams.put("ltime", ltime1);
			cdparams.put("pkey", pkey);
			cdparams.put("platformSource", "1");
			cdparams.put("time", time);
			cdparams.put("username", UserSession.getCookie());
			cdparams.put("version", version);
			cdparams.put("cdn", "1");
			cdparams.put("videoType", "0");
			cdparams.put("random", String.valueOf(new Random().nextLong()));
			url = StringUtil.buildUrl(cdProperties.getProperty("courseapi")
					+ cdProperties.getProperty("COURSE_MYVIDEO_INTERFACE"),
					cdparams);
			break;
		case "GET_USER_STUDY_INFO":
			String subjectId = UserSession.getSubjectId();
			// A trial page (cwareId "0") asks without a user, for the subject it shows; the bought
			// subject's page asks for the session's user and subject.
			if (StringUtil.isNotEmpty(cwareId)) {
				uid = "";
			}
			if (StringUtil.isNotEmpty(selectedSubjectId)) {
				subjectId = selectedSubjectId;
			}
			String signSource = uid + subjectId + "1" + version
					+ prop.getProperty("PERSONAL_KEY3") + personalKey + time;
			// pkey and signSource are declared in earlier cases, and Java scopes such declarations
			// to the whole switch block, so these cases only assign them. Moving or deleting the
			// "ChapterListInfo" case would require declaring them again.
			pkey = Md5Util.md5Utf8(signSource);
			params.put("ltime", ltime);
			params.put("pkey", pkey);
			params.put("subjectID", subjectId);
			params.put("userID", uid);
			params.put("time", time);
			params.put("platformSource", "1");
			params.put("version", version);
			url = appendParams(getApiUrl(urlType), params);
			break;
		case "Get_CwareProgress":
			// The source is cwareId + uid + time + privateKey + personalKey. Unlike the other
			// cases, neither "1" nor version enters the signature, although version is still sent.
			signSource = cwareId + uid + time
					+ AppPreferences.getInstance().getPrivateKey() + personalKey;
			pkey = Md5Util.md5Utf8(signSource);
			params.put("cwID", cwareId);
			params.put("ltime", ltime);
			params.put("pkey", pkey);
			params.put("platformSource", "1");
			params.put("time", time);
			params.put("version", version);
			params.put("userID", uid);
			url = appendParams(getApiUrl(urlType), params);
			break;
		default:
			url = "";
			break;
		}

		return url;

	}
}
