/*
 * Decodes the two sign-in replies. parseSignInStatus packs a status reply into a DownloadTask,
 * reusing its fields. parseSignIn builds an ExamSchedule holding the code, the signed dates as
 * Calendars, the messages and the monthly count. Neither method throws on bad JSON; each returns
 * an object filled only as far as parsing got.
 */
package com.obdera.chinaacc.phone.single.signin;

import android.annotation.SuppressLint;
import android.util.Log;

import com.obdera.chinaacc.phone.single.model.DownloadTask;
import com.obdera.chinaacc.phone.single.model.ExamSchedule;
import com.obdera.chinaacc.phone.single.ui.SignInActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInParser {

	public static DownloadTask parseSignInStatus(String json) {
		DownloadTask task = null;
		try {
			// The task is created before parsing starts, so bad JSON still returns a task with
			// default fields rather than null.
			task = new DownloadTask();
			JSONObject obj = new JSONObject(json);
			// The fields are reused: msg goes into path, code into id and gold into progress. done
			// is true when isSign is 0, and that includes a missing isSign.
			task.path = obj.optString("msg", "");
			task.id = obj.optInt("code", 0);
			int isSign = obj.optInt("isSign");
			task.done = (isSign == 0);
			task.progress = obj.optInt("gold", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return task;
	}

	@SuppressLint("SimpleDateFormat")
	public static ExamSchedule parseSignIn(String json) {
		ExamSchedule schedule = new ExamSchedule();
		String message = null, topMessage = null, bottomMessage = null;
		List<Calendar> dates = null;
		int code = 0, monthSignNumber = 0;
		// Every value is copied into schedule after the try, so a failure keeps whatever was set
		// before it. For example, code 1 with an unparsable second createTime leaves code 1, dates
		// holding only the first day, both messages null and monthSignNumber 0.
		try {
			JSONObject obj = new JSONObject(json);
			code = obj.optInt("code", 0);
			if (code == 1) {
				String dateString = null;
				dates = new ArrayList<Calendar>();
				JSONArray array = obj.getJSONArray("signedDateList");
				int num = array.length();
				for (int i = 0; i < num; i++) {
					// Each createTime is parsed as yyyy-MM-dd into a Calendar in the default time
					// zone. A bad date throws ParseException, which is caught below.
					JSONObject item = (JSONObject) array.get(i);
					dateString = item.optString("createTime");
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Calendar c = Calendar.getInstance();
					c.setTime(formatter.parse(dateString));
					dates.add(c);
				}
				topMessage = obj.optString("topmsg", "");
				bottomMessage = obj.optString("bottommsg", "");
				monthSignNumber = obj.optInt("monthSignNumber");
			} else {
				// For any code other than 1, dates stays null rather than empty, so callers must
				// check it.
				message = obj.optString("msg", "");
				Log.v(SignInActivity.TAG,
						String.format("code=%d,msg=%s.", code, message));
			}
		} catch (Exception err) {
			err.printStackTrace();
			Log.v(SignInActivity.TAG, "err=" + err.toString());
		}
		schedule.code = code;
		schedule.message = message;
		schedule.signedDates = dates;
		schedule.topMessage = topMessage;
		schedule.bottomMessage = bottomMessage;
		schedule.monthSignNumber = monthSignNumber;
		return schedule;
	}
}
