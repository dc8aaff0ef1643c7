/*
 * Fetches the analysis of one question and merges it into the ScanQuestionAnalysis the caller
 * supplied. setAnalysis must run before send, since send takes the questionTitle value for the
 * questionid parameter and the signature. The parser writes answer, analysis text, error-prone
 * option, attempt count, accuracy, parent question content and related knowledge points into that
 * same object. The callback gets what 0 with the object in obj, what -1 when code is not 1 or
 * parsing throws, and what -2 on a network error.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAnalysisRequest {
	private ScanCallback listener;
	/**
	 * Both input and output: send reads it, and parseAnalysis overwrites its fields in place.
	 */
	private ScanQuestionAnalysis analysis;

	public QuestionAnalysisRequest(ScanCallback callback) {
		this.listener = callback;
	}

	public void setAnalysis(ScanQuestionAnalysis analysis) {
		this.analysis = analysis;
	}

	public void send() {
		String url = ConfigManager.getInstance().getProperties()
				.getProperty("examapi")
				+ ConfigManager.getInstance().getProperties()
						.getProperty("SCAN_QUESTION_ANALYSIS");
		PostStringRequest stringRequest = new PostStringRequest(PostStringRequest.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							Message msg = Message.obtain();
							// A null result covers both a code other than 1 and any parse
							// exception; on success obj is the caller's own object.
							if (parseAnalysis(response) == null) {
								msg.what = -1;
							} else {
								msg.what = 0;
								msg.obj = analysis;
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
			// pkey is the MD5 of questionTitle, time and the PERSONAL_KEY3 property joined with no
			// separators; time is sent alongside so the server can recompute it.
			pkey = Md5Util
					.md5Utf8(analysis.getQuestionTitle()
							+ time
							+ ConfigManager.getInstance().getProperties()
									.getProperty("PERSONAL_KEY3"));
			params.put("questionid", analysis.getQuestionTitle() + "");
			params.put("version",
					AppInfo.getPackageInfo(BaseApplication.appContext).versionName);
			params.put("platformSource", "1");
			params.put("time", time);
			params.put("pkey", pkey);
			// Logged inside the try, so nothing is logged if getParams throws.
			LogUtil.debug("Request","QuestionAnalysisRequest" + StringUtil.buildUrl(url, params));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		// Queued whether or not the parameter block completed.
		BaseApplication.getInstance().getRequestQueue().add(stringRequest);
	}
	
	private ScanQuestionAnalysis parseAnalysis(String result) {
		// A fresh list is built for each response, so points from an earlier parse are never
		// merged in.
		List<ScanPoint> points = new ArrayList<ScanPoint>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only code 1 counts as success; optInt gives 0 for a missing or non-numeric code.
			int code = jsonObject.optInt("code");
			if (code != 1) {
				return null;
			}
			// The keys Analysist, DoQuestionCount and Accuracy differ from the field names in
			// spelling or case and must match the server exactly. Fields are written as they are
			// read, so an exception further on leaves these already changed even though the result
			// is null.
			analysis.setAnalysis(jsonObject.optString("Analysist"));
			analysis.setFallibilityOption(jsonObject
					.optString("fallibilityOption"));
			analysis.setDoQuestionCount(jsonObject.optInt("DoQuestionCount"));
			analysis.setAnswer(jsonObject.optString("answer"));
			analysis.setAccuracy(jsonObject.optString("Accuracy"));
			
			JSONObject parentQuestion = jsonObject.optJSONObject("parentQuestion");
			// A missing or non-object parentQuestion gives an empty string, so parentContent is
			// never null after success.
			if (parentQuestion != null) {
				analysis.setParentContent(parentQuestion.optString("content"));
			}else{
				analysis.setParentContent("");
			}
			JSONArray array = jsonObject.optJSONArray("ralatePoint");
			JSONObject pointObject;
			for (int i = 0; i < array.length(); i++) {
				pointObject = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so points can be shorter than the
				// array.
				if (pointObject != null) {
					ScanPoint point = new ScanPoint();
					point.setPointName(pointObject.optString("pointname"));
					// pointid is read as an int and turned into text, so a missing or non-numeric
					// id becomes "0".
					point.setPointId(pointObject.optInt("pointid") + "");
					point.setPointYear(pointObject.optInt("pointYear"));
					point.setCourseId(pointObject.optInt("courseid"));
					point.setAnalysis(pointObject.optString("analysis"));
					point.setPointLevel(pointObject.optInt("pointlevel"));
					point.setBoardId(pointObject.optString("boardID"));
					points.add(point);
				}
			}
			// The new list replaces any earlier points, so sending again with the same object
			// drops the previous related points.
			analysis.setPoints(points);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("QuestionAnalysisRequest", e.toString());
			return null;
		}
		return analysis;
	}
}
