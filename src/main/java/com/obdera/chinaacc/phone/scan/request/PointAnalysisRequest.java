/*
 * Fetches the description of one knowledge point and writes it into the ScanPoint the caller
 * supplied. setPoint must run before send, because send reads the point id to build and sign its
 * parameters. On success the callback gets what 0 with that same ScanPoint in obj; a code other
 * than 1 or a parse failure gives what -1, and a network error gives what -2.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class PointAnalysisRequest {
	private ScanCallback listener;
	/**
	 * Shared by send and parsePoint: the parser changes this instance in place, so the caller sees
	 * the new analysis through its own reference.
	 */
	private ScanPoint point;

	public PointAnalysisRequest(ScanCallback callback) {
		this.listener = callback;
	}

	public void setPoint(ScanPoint point) {
		this.point = point;
	}

	public void send() {
		String url = ConfigManager.getInstance().getProperties()
				.getProperty("examapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("SCAN_POINT_ANALYSIS");
		// Issued as GET; the parameters go into the map obtained from getParams below.
		PostStringRequest stringRequest = new PostStringRequest(PostStringRequest.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							Message msg = Message.obtain();
							// parsePoint returns either null or the point field itself, so obj is
							// the caller's own object, now updated.
							if (parsePoint(response) == null) {
								msg.what = -1;
							} else {
								msg.what = 0;
								msg.obj = point;
							}
							listener.handleResult(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (listener != null) {
							Message msg = Message.obtain();
							msg.what = -2;
							listener.handleResult(msg);
						}
					}
				});
		String time = null;
		String pkey = null;
		Map<String, String> params = null;
		try {
			params = stringRequest.getParams();
			time = DateUtil.formatDateTime(new Date());
			// pkey is the MD5 of the point id, time and the PERSONAL_KEY3 property joined with no
			// separators, e.g. point id "105" gives md5Utf8("105" + time + key); the time
			// parameter carries that same time string.
			pkey = Md5Util
					.md5Utf8(point.getPointId()
							+ time
							+ ConfigManager.getInstance().getProperties()
									.getProperty("PERSONAL_KEY3"));
			params.put("pointid", point.getPointId() + "");
			params.put("version",
					AppInfo.getPackageInfo(BaseApplication.appContext).versionName);
			params.put("platformSource", "1");
			params.put("time", time);
			params.put("pkey", pkey);
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// This runs even if getParams failed, in which case params is null.
		LogUtil.debug("Request","PointAnalysisRequest" +  StringUtil.buildUrl(url, params));
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}

	/**
	 * Succeeds only when the numeric code is exactly 1; optInt yields 0 for a missing or
	 * non-numeric code, which counts as failure. The text comes from the pointDescribe key but is
	 * stored in the analysis field.
	 */
	private ScanPoint parsePoint(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.optInt("code");
			if (code != 1) {
				return null;
			}
			point.setAnalysis(jsonObject.optString("pointDescribe"));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("QuestionAnalysisRequest", e.toString());
			return null;
		}
		return point;
	}
}
