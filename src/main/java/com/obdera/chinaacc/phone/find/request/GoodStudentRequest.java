/*
 * Fetches a ranked page of top students for a subject and reports it to a ScanCallback. fetch
 * signs the query with values from AppPreferences and the app version, and parseGoodStudents turns
 * the reply into GoodStudent objects. Results travel in Message.arg1: 0 with the list in obj, -1
 * when parsing gives no list, and -2 on a network error.
 */
package com.obdera.chinaacc.phone.find.request;

import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.find.model.GoodStudent;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学霸榜请求
 */
public class GoodStudentRequest {

	private ScanCallback callback;

	public GoodStudentRequest(ScanCallback callback) {
		this.callback = callback;
	}

	/**
	 * fromRow and toRow are sent exactly as given, with no range check.
	 */
	public void fetch(int fromRow, int toRow, String eduSubject) {
		String url = ConfigManager.getInstance().getProperties().getProperty("examapi") + ConfigManager.getInstance().getProperties().getProperty("FIND_GOOD_STUDENT");
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtil.formatDateTime(new Date());
		String ltime = AppPreferences.getInstance().getLtime();
		String eduSubjectId = AppPreferences.getInstance().getEduSubjectId();
		// pkey hashes eduSubject, the literal "1", the version name, time, the stored subject id
		// and the private key, in that order. eduSubject is the requested subject while
		// eduSubjectId comes from preferences, so the two may differ.
		String pkey = Md5Util.md5Utf8(eduSubject + "1" + DeviceInfo.getVersionName(BaseApplication.context) + time + eduSubjectId
				+ AppPreferences.getInstance().getPrivateKey());
		params.put("eduSubjectID", eduSubject);
		params.put("ltime", ltime);
		params.put("pkey", pkey);
		params.put("platformSource", "1");
		params.put("time", time);
		params.put("version", DeviceInfo.getVersionName(BaseApplication.context));
		params.put("fromRow", String.valueOf(fromRow));
		params.put("toRow", String.valueOf(toRow));
		LogUtil.debug("Request", "GoodStudentRequest请求学霸榜url = " + StringUtil.buildUrl(url, params));
		StringRequest request = new StringRequest(StringUtil.buildUrl(url, params), new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				List<GoodStudent> goodStudents = parseGoodStudents(json);
				// 回调请求结果
				if (callback != null) {
					Message msg = Message.obtain();
					// Uses arg1 rather than what, unlike DiscoverImageRequest, so handlers must
					// read the matching field.
					if (goodStudents == null) {
						msg.arg1 = -1;
					} else {
						msg.arg1 = 0;
						msg.obj = goodStudents;
					}
					callback.handleResult(msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					Message msg = Message.obtain();
					msg.arg1 = -2;
					callback.handleResult(msg);
				}
			}
		});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Returns null only when code is not "1" or the JSON fails to parse. optString turns a numeric
	 * code 1 into "1", so either form passes. A missing or empty superScholarList gives an empty
	 * list.
	 */
	public List<GoodStudent> parseGoodStudents(String strJson) {
		List<GoodStudent> goodStudents = null;
		try {
			JSONObject jobject = new JSONObject(strJson);
			if ("1".equals(jobject.optString("code"))) {
				JSONArray jarray = jobject.optJSONArray("superScholarList");
				goodStudents = new ArrayList<GoodStudent>();
				if (jarray != null && jarray.length() > 0) {
					int len = jarray.length();
					for (int i = 0; i < len; i++) {
						// getJSONObject throws on a non-object entry, and the catch then returns
						// the students parsed so far.
						JSONObject jo = jarray.getJSONObject(i);
						GoodStudent goodStudent = new GoodStudent();
						goodStudent.setCity(jo.optString("city"));
						goodStudent.setEduSubjectId(jo.optString("eduSubjectID"));
						goodStudent.setIconUrl(jo.optString("iconUrl"));
						goodStudent.setProvince(jo.optString("province"));
						goodStudent.setRowNum(jo.optString("rowNum"));
						goodStudent.setSex(jo.optString("sex"));
						goodStudent.setStudyTime(jo.optString("studyTime"));
						goodStudent.setUserId(jo.optString("userID"));
						goodStudent.setUserName(jo.optString("userName"));
						goodStudents.add(goodStudent);
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.debug("GoodStudentRequest", e.toString());
			e.printStackTrace();
		}
		return goodStudents;
	}

}
