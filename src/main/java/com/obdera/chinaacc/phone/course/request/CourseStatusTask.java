/*
 * Request module named after Get_CwareProgress whose parseResponse hands the raw body to parse.
 * Only a response whose code is "1" gives a map; it holds the cwid and thisProgress values from
 * learnProgressMap under the keys "cwid" and "progress".
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * API： 查询学习进度回调类
 */

public class CourseStatusTask implements Module {

	@Override
	public Object parseResponse(Context mContext, RequestData request, String response) {
		return parse(mContext, request, response);
	}

	@Override
	public String getName() {
		return RequestType.Get_CwareProgress.name();
	}

	/**
	 * 解析response学习进度回调
	 * 
	 * @param context
	 *            上下文
	 * @param request
	 *            请求信息
	 * @param response
	 *            回调结果信息
	 * @return 含cwid和progress的map
	 */
	public Map<String, String> parse(Context context, RequestData request, String response) {
		if (TextUtils.isEmpty(response))
			return null;
		Map<String, String> map = null;
		try {
			JSONObject obj = new JSONObject(response);
			String code = obj.optString("code");
			// optString gives an empty string for a missing code, so a response without one
			// returns null.
			final String successCode = "1";
			if (!successCode.equals(code))
				return null;

			map = new HashMap<String, String>();

			JSONObject progressObj = obj.optJSONObject("learnProgressMap");
			String cwid = progressObj.optString("cwid");
			// A missing key inside learnProgressMap is stored as an empty string.
			String progress = progressObj.optString("thisProgress");
			map.put("cwid", cwid);
			map.put("progress", progress);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return map;
		}
	}
}
