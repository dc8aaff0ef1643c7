/*
 * Turns a login-statistics response into a LoginStatistic. parse goes through parseResponse, which
 * accepts only code "1" and then has parseLoginTimes read the fields from the same string. The
 * result is null for empty input, any other code, or invalid JSON.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.LoginStatistic;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析获取登录次数
 */
public class LoginTimesParser implements Module {

	private String parserName = "UserLoginTimesParser";

	@Override
	public Object parse(Context c, RequestData request, String rsp) {
		return parseResponse(c, request, rsp);
	}

	@Override
	public String getName() {
		return RequestType.GET_USER_LOGIN_TIMES.name();
	}

	/**
	 * 获取用户登录信息
	 * 
	 * @return
	 */
	public LoginStatistic parseResponse(Context c, RequestData request, String rsp) {
		LoginStatistic loginStatistic = null;
		if (!TextUtils.isEmpty(rsp)) {
			try {
				JSONObject jsonObject = new JSONObject(rsp);
				String result = jsonObject.optString("code");
				// Only the exact string "1" counts; a missing code gives "" and leaves the result
				// null.
				if ("1".equals(result)) {
					loginStatistic = parseLoginTimes(rsp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loginStatistic;
	}

	/**
	 * 解析获取登录次数的网络请求
	 */
	public static LoginStatistic parseLoginTimes(String loginInfoJsonStr)
			throws JSONException {
		// The string is parsed again here, so the static method can also be called on its own. It
		// throws JSONException when the text is not a JSON object.
		JSONObject jsonObject = new JSONObject(loginInfoJsonStr);
		
		LoginStatistic loginStatistic = new LoginStatistic();

		// optString yields "" for a missing key, so absent fields stay empty instead of failing.
		loginStatistic.setDeviceName(jsonObject.optString("msg"));
		loginStatistic.setIpAddress(jsonObject.optString("imsg"));
		loginStatistic.setLastLoginTime(jsonObject.optString("code"));
		loginStatistic.setRank(jsonObject.optString("todayLogRank"));
		loginStatistic.setConsecutiveDays(jsonObject.optString("continuousLogDays"));
		loginStatistic.setYearlyLoginCount(jsonObject.optString("yearLogTimes"));
		return loginStatistic;
	}

}
