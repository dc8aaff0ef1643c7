/*
 * Parses the user's study summary for the GET_USER_STUDY_INFO request type into a DefaultValues.
 * It is called through the Module interface and uses the same field mapping and minute-to-hour
 * rounding as StudyInfoRequest. parseStudyInfo catches every exception, so a malformed response
 * returns a partly filled or default DefaultValues.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.model.DefaultValues;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 学习信息任务
 * 
 */
public class StudyInfoTask implements Module {

	@Override
	public Object parseResponse(Context context, RequestData requestInfo,
			String result) {
		return parseStudyInfo(context, requestInfo, result);
	}

	@Override
	public String getRequestType() {
		return RequestType.GET_USER_STUDY_INFO.name();
	}

	/**
	 * 学习信息
	 * 
	 * @param result
	 */
	public DefaultValues parseStudyInfo(Context context,
			RequestData requestInfo, String result) {
		DefaultValues info = new DefaultValues();
		try {
			JSONObject object = new JSONObject(result);
			// If code is absent, or if its text is anything but "1", only author is filled in the
			// else branch.
			if (object.has("code") && "1".equals(object.getString("code"))) {
				info.author = object.optString("leftDaysOfSubjectExam", "");
				info.title = object.optString("userWeekQuesCount", "");

				String studyTimeWeek = object
						.optString("userStudyTimeLastWeek", "0").trim();
				info.progress = object.optInt("score", 0) + "";
				String remark = object.optString("userStudyResultRemark");
				info.extra = remark;

				info.subtitle = minutesToHours(Integer.valueOf(studyTimeWeek))
						+ "";
				// 获取学习总时长
				int studyTime = Integer.valueOf(object
						.optString("userStudyTimeTotal"));
				// A missing userStudyTimeTotal gives "", so Integer.valueOf throws; duration stays
				// unset while the fields filled above are kept.
				info.duration = minutesToHours(studyTime) + "";
			} else {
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
		// Rounds minutes to hours with two decimals. For example, 45 minutes gives 0.75, and 50
		// gives 0.8333..., stored as 0.83.
		double hour = i * 100.0 / 60 / 100;
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		hour = Double.parseDouble(df.format(hour));
		return hour;
	}
}
