/*
 * Gathers user, session, device and time values once at construction and turns them into signed
 * parameters for the heat-event and activity requests. Each build method joins fixed fields into a
 * string, hashes it with MD5 into pkey and fills the shared paramMap. That map keeps its keys
 * across calls. Base addresses come from ConfigManager properties.
 */
package com.obdera.chinaacc.phone.single.support;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;

public class ChatRequestParams {

	private String userId, version, lastTime, faqApi, time, userName,
			sessionToken, platformSource;
	private HashMap<String, String> paramMap = new HashMap<String, String>();

	public ChatRequestParams(Context context) {
		userId = UserSession.getUid();
		platformSource = "1";
		version = DeviceInfo.getVersionName(context);
		// The timestamp is fixed here, so every request built from this instance is signed with
		// construction time, not call time.
		time = DateUtil.formatDate(new Date());
		sessionToken = AppPreferences.getInstance().getSessionToken();
		userName = AppPreferences.getInstance().getUserName();
		lastTime = AppPreferences.getInstance().getLastTime();
		faqApi = ConfigManager.getInstance().getProperties().getProperty("faqapi");
	}

	public String buildHeatEventsUrl() {
		// The concatenation order determines pkey, and a null field adds the text "null" to the
		// digest.
		String signSource = userId + platformSource + version + time + sessionToken
				+ userName;
		String pkey = Md5Util.md5Utf8(signSource);
		paramMap.put("ltime", lastTime);
		paramMap.put("pkey", pkey);
		paramMap.put("platformSource", platformSource);
		paramMap.put("time", time);
		paramMap.put("userID", userId);
		paramMap.put("version", version);
		String heatEventPath = ConfigManager.getInstance().getProperties()
				.getProperty("GET_HEATEVENTS_INFO");
		return StringUtil.buildUrl(faqApi + heatEventPath, paramMap);
	}

	public String getSaveHeatEventsUrl() {
		String saveUrl = ConfigManager.getInstance().getProperties()
				.getProperty("SAVE_HEATEVENTS_NUM");
		return faqApi + saveUrl;
	}

	public HashMap<String, String> buildActivityParams(String activityId) {
		String signSource = activityId + userId + platformSource + version + time
				+ sessionToken + userName;
		String pkey = Md5Util.md5Utf8(signSource);
		paramMap.put("activityID", activityId);
		paramMap.put("ltime", lastTime);
		paramMap.put("pkey", pkey);
		paramMap.put("platformSource", platformSource);
		paramMap.put("time", time);
		paramMap.put("userID", userId);
		paramMap.put("version", version);
		// This returns paramMap itself, so a later build call on the same instance also changes
		// the map the caller holds.
		return paramMap;
	}

}
