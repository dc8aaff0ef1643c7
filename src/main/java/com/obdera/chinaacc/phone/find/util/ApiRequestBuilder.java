/*
 * Builds signed request parameters for three calls: the shake lookup, a random question and an
 * answer submission. Each method stamps the current time, computes pkey as the UTF-8 MD5 of
 * selected fields joined in a fixed order plus key material, and adds a random long. The first two
 * append the map to a base URL made from two config properties, and the third returns the map
 * itself. The parameters sit in a HashMap, so their order in the map is unspecified.
 */
package com.obdera.chinaacc.phone.find.util;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApiRequestBuilder {
	/**
	 * pkey hashes userID, userName, platformSource, appVersion, siteId, timestamp and signKey in
	 * that order. Changing any value or the order changes the hash, and the same timestamp string
	 * must go into both the hash and "time".
	 */
	public static String buildShakeUrl(String userID, String userName, String siteId,
			String appVersion) {
		String platformSource = "1";
		String timestamp = DateUtil.formatDateTime(new Date());
		String signKey = "SIGN_KEY_PLACEHOLDER";
		String pkey = Md5Util
				.md5Utf8(userID + userName + platformSource + appVersion + siteId
						+ timestamp + signKey);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", userID);
		paramMap.put("siteID", siteId);
		paramMap.put("uid", userID);
		paramMap.put("username", userName);
		paramMap.put("platformSource", platformSource);
		paramMap.put("version", appVersion);
		paramMap.put("time", timestamp);
		paramMap.put("pkey", pkey);
		// The random value is not part of the hash, so it varies each URL without affecting pkey.
		paramMap.put("random", String.valueOf(new Random().nextLong()));
		// The base URL is the locationapi property followed by SHAKE_PHONE, with paramMap
		// appended.
		return StringUtil.buildUrl(
				ConfigManager.getInstance().getConfig().getProperty("locationapi")
						+ ConfigManager.getInstance().getConfig()
								.getProperty("SHAKE_PHONE"), paramMap);
	}

	/**
	 * Key material comes from the PERSONAL_KEY3 config property and the stored personal key 2.
	 * ltime is sent but not hashed.
	 */
	public static String buildRandomQuestionUrl(String pointID, String appVersion) {
		String platformSource = "1";
		String timestamp = DateUtil.formatDateTime(new Date());
		String pkey = Md5Util
				.md5Utf8(pointID
						+ platformSource
						+ appVersion
						+ timestamp
						+ ConfigManager.getInstance().getConfig()
								.getProperty("PERSONAL_KEY3")
						+ AppPreferences.getInstance().getPersonalKey2());

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("subjectIDs", pointID);
		paramMap.put("platformSource", platformSource);
		paramMap.put("version", appVersion);
		paramMap.put("time", timestamp);
		paramMap.put("pkey", pkey);
		paramMap.put("ltime", AppPreferences.getInstance().getLtime());
		paramMap.put("random", String.valueOf(new Random().nextLong()));

		return StringUtil.buildUrl(
				ConfigManager.getInstance().getConfig().getProperty("courseapi")
						+ ConfigManager.getInstance().getConfig()
								.getProperty("GET_RANDOM_QUESTION"), paramMap);
	}

	/**
	 * Returns the parameters for the caller to send. userID is not covered by pkey, and lookForUid
	 * is sent under the name "username".
	 */
	public static Map<String, String> buildAnswerParams(String userID, String lookForUid,
			String questionID, String answer, String appVersion) {
		String platformSource = "1";
		String timestamp = DateUtil.formatDateTime(new Date());
		String ltime = AppPreferences.getInstance().getLtime();
		String personalKey2 = AppPreferences.getInstance().getPersonalKey2();

		String pkey = Md5Util
				.md5Utf8(lookForUid + questionID + answer + platformSource
						+ appVersion + timestamp
						+ ConfigManager.getInstance().getConfig()
								.getProperty("PERSONAL_KEY3") + personalKey2);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userID", userID);
		paramMap.put("ltime", ltime);
		paramMap.put("username", lookForUid);
		paramMap.put("questionID", questionID);
		paramMap.put("answer", answer);
		paramMap.put("platformSource", platformSource);
		paramMap.put("version", appVersion);
		paramMap.put("time", timestamp);
		paramMap.put("pkey", pkey);
		paramMap.put("random", String.valueOf(new Random().nextLong()));

		return paramMap;
	}

}
