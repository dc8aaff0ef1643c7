/*
 * Builds signed GET URLs for the course API. getApiUrl joins a base address and a path read from
 * the config properties, buildSignedUrl adds query parameters including an MD5 signature, and
 * appendQueryParams encodes them onto that address. Only the "History_Online" type is handled; any
 * other type yields an empty string.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.net.Uri;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.acc.classroom.sdk.ClassroomApi;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * 描述：课程模块接口集合类
 */
public class CourseUrls {

	public static String buildSignedUrl(String type, Context context,
			String eduSubjectID, String courseEduID) {
		String url = "";
		// 获取properties
		ConfigManager.getInstance().getProperties();

		// 获取时间戳
		String timeStr = DateUtil.formatDateTime(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// The random long is sent as a query parameter but is not part of the signature.
		long random = new Random().nextLong();
		params.put("random", random + "");

		String platformSource = "1";

		params.put("platformSource", platformSource);

		// 获取上次最后的学习时间
		String lastvisitTime = AppPreferences.getInstance().getLastLearnTime();
		String sid = AppPreferences.getInstance().getLoginToken();
		String uid = UserSession.getUid();
		String version = DeviceInfo.getAppVersion(context);

		int platformType = 1;
		// 供应商ID
		ClassroomApi.getSiteId();

		switch (type) {

		// 获取历史课程
		case "History_Online": {
			String eduSID = eduSubjectID;
			// A null subject id becomes empty, so neither the hash nor the query contains the text
			// "null".
			if (eduSID == null) {
				eduSID = "";
			}
			// pkey(userID+eduSubjectID+ platformSource+ version+
			// time+sid+PersonalKey)
			String pkey = Md5Util.md5Utf8(uid + eduSID + platformType
					+ version + timeStr + sid
					+ AppPreferences.getInstance().getPrivateKey());
			// pkey hashes uid, subject id, platform type 1, version, time, sid and private key,
			// concatenated in that order. The time and subject id sent below are the same values
			// that went into the hash.
			params.put("pkey", pkey);
			params.put("ltime", lastvisitTime);
			params.put("time", timeStr);
			params.put("userID", uid);
			params.put("eduSubjectID", eduSID);
			params.put("version", version);
			url = appendQueryParams(getApiUrl("History_Online"), params);
			break;
		}

		default:
			break;
		}
		return url;

	}

	public static String appendQueryParams(String url,
			Map<String, String> params) {
		if (url != null && params != null) {
			// Uri.Builder percent-encodes each key and value. Because params is a HashMap, the
			// order of the parameters in the URL is not fixed.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(),
						entry.getValue());
			}

			url = builder.toString();
		}

		return url;
	}

	/**
	 * 得到完整接口地址
	 * 
	 * @param type
	 * @return
	 */
	public static String getApiUrl(String type) {
		Properties prop = ConfigManager.getInstance().getProperties();
		String url = "";
		switch (type) {
		case "History_Online":
			url = prop.getProperty("courseapi")
					+ prop.getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE");
			break;

		default:
			break;
		}
		// trim removes whitespace around the configured parts. An unknown type returns "".
		return url.trim();
	}

}
