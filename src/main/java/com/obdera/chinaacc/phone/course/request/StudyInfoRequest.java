/*
 * Requests the user's study summary with GET and maps the JSON into a DefaultValues on the network
 * thread. parseNetworkResponse decodes the body with the header charset and passes it to
 * parseStudyInfo. That method catches every exception, so the listener gets a DefaultValues even
 * for malformed or failed responses.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.chinaacc.phone.course.model.DefaultValues;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class StudyInfoRequest extends ListenerRequest<DefaultValues> {

	public static String errorCode = "";
	private Context context;
	private DefaultValues studyInfo;

	public StudyInfoRequest(Context context, String url,
			Response.Listener<DefaultValues> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, listener);
		this.context = context;
	}

	@Override
	protected Response<DefaultValues> parseNetworkResponse(NetworkResponse response) {
		Response<DefaultValues> res;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			studyInfo = parseStudyInfo(jsonString);
			res = Response.success(studyInfo, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			res = Response.error(new ParseError(e));
		} catch (Exception e) {
			res = Response.error(new ParseError(e));
		}
		return res;
	}

	public DefaultValues parseStudyInfo(String result) {
		DefaultValues info = new DefaultValues();
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("code") && "1".equals(object.getString("code"))) {
				info.author = object.optString("leftDaysOfSubjectExam", "");
				info.title = object.optString("userWeekQuesCount", "");

				String studyTimeWeek = object
						.optString("userStudyTimeLastWeek", "0").trim();
				info.progress = object.optInt("score", 0) + "";
				String remark = object.optString("userStudyResultRemark");
				info.extra = remark;

				// A non-numeric weekly time throws into the catch. subtitle and duration are then
				// left unset, while author, title, progress and extra are already filled.
				info.subtitle = minutesToHours(Integer.valueOf(studyTimeWeek))
						+ "";
				// 获取学习总时长
				int studyTime = Integer.valueOf(object
						.optString("userStudyTimeTotal"));
				// A missing userStudyTimeTotal gives "" from optString, so Integer.valueOf throws
				// and only duration is left unset.
				info.duration = minutesToHours(studyTime) + "";
			} else {
				// For any other code, only the days-left value is copied, into author; every other
				// field keeps its default.
				info.author = object.optString("leftDaysOfSubjectExam", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 转换成小时
	 * 
	 * @param time
	 * @return
	 */
	private double minutesToHours(int time) {
		Integer i = Integer.valueOf(time);
		// Equivalent to time / 60.0. For example, 100 minutes gives 1.666..., which is formatted
		// to "1.67" and parsed back to 1.67.
		double hour = i * 100.0 / 60 / 100;
		// Locale.US fixes the decimal separator as '.', which Double.parseDouble requires.
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		hour = Double.parseDouble(df.format(hour));
		return hour;
	}
}
