/*
 * Downloads the user's course list, saves each course to the local database inside one
 * transaction, and hands a map to the listener. parseNetworkResponse decodes the body and calls
 * parseMyCourses. That method reads uid, code and the myCourseInfo array, fills one Video per
 * entry as a value carrier, writes it through CourseDao and CourseStore, and collects the videos.
 * A null map or a thrown exception becomes a Volley error.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.annotation.SuppressLint;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.CourseStore;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MyCourseRequest extends ListenerRequest<Map<String,Object>> {

	public MyCourseRequest(String url,
			Response.ErrorListener errorListener,
			Response.Listener<Map<String, Object>> listener) {
		super(Method.GET, url, errorListener, listener);
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(
			NetworkResponse response) {
		try {
			Map<String, Object> data = null;
			if (response != null) {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				data = parseMyCourses(jsonString);
			}
			// Null arises when there was no response or the outer JSON could not be parsed. In
			// those cases the error listener gets a VolleyError with no cause.
			return data == null ? Response
					.<Map<String, Object>> error(new VolleyError())
					: Response.success(data,
							HttpHeaderParser.parseCacheHeaders(response));

		} catch (Exception e) {
			return Response.<Map<String, Object>> error(new VolleyError(e));
		}
	}

	/**
	 * 解析我的课程
	 * 
	 * @param jsonData
	 * @return Map<String,Object>
	 */
	public Map<String, Object> parseMyCourses(String jsonData) {
		// A JSONException can only come from the outer parse, before any write. It still leads to
		// setTransactionSuccessful, with null returned. A RuntimeException ends the transaction
		// unmarked and is rethrown.
		DbHelper.getInstance().beginTransaction();
		List<Object> videos = new ArrayList<Object>();
		Map<String, Object> result = null;
		try {
			JSONObject json = new JSONObject(jsonData);
			String uid = json.optString("uid");
			String code = json.optString("code");
			LogUtil.info("MyCourseList", code);
			result = new HashMap<String, Object>();
			result.put("code", code);
			if (json.has("myCourseInfo")) {
				JSONArray courses = json.optJSONArray("myCourseInfo");
				int len = courses.length();
				// Runs once per response, before any of its courses are saved, and only when the
				// array holds at least one entry.
				if (len > 0) {
					CourseDao.incrementDeleted(uid);
				}
				for (int i = 0; i < len; i++) {
					JSONObject course = courses.optJSONObject(i);
					if (null != course) {
						Video video = new Video();
						// 课程ID title
						video.setTitle(course.optString("courseID"));
						// 所属学科ID thumbnail
						video.setThumbnail(course.optString("eduSubjectID"));
						// 结束日期 文件路径 filePath
						video.setFileUrl(course.optString("dateEnd"));
						// 课程别称 subTitle
						video.setSubtitle(course.optString("mobileTitle"));
						// 是否可下载 downLoad
						video.setSequence("Y".equals(course.optString("downLoad")) ? 1 : 0);
						// 知识点ID keyword
						video.setKeyword(course.optString("boardID"));
						// 目录排序disporder path
						video.setPath(course.optString("disporder"));
						// 学制班级ID remark
						video.setRemark(course.optString("courseEduID"));
						videos.add(video);
						CourseDao.saveSubject(video.getTitle(), video.getSubtitle());
						// A missing dateEnd arrives as an empty string, fails to parse in
						// formatDate, and is stored empty.
						CourseDao.saveUserCourse(uid, video.getTitle(), video.getSequence(), formatDate(video.getFileUrl()),
								video.getKeyword(), video.getRemark(), video.getPath());
						CourseStore.linkSubjectCourse(video.getThumbnail(), video.getTitle());
					}
				}
				// Present only when myCourseInfo exists, so a listener may get a map holding only
				// code.
				result.put("publicObjects", videos);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			DbHelper.getInstance().endTransaction();
			throw e;
		}
		DbHelper.getInstance().setTransactionSuccessful();
		DbHelper.getInstance().endTransaction();
		return result;
	}

	/**
	 * Parses the US-locale pattern including its zone name and prints the instant in the device's
	 * default zone. The clock time shifts when the two zones differ. Unparseable text is returned
	 * unchanged.
	 */
	public static String formatDate(String oldTime) {
		String formatted = oldTime;
		// JSON里的时间是这样的：Tue Nov 04 00:00:00 CST 2014
		SimpleDateFormat inputFormat = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss z yyyy", Locale.US);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = inputFormat.parse(oldTime);
			formatted = outputFormat.format(date);
		} catch (ParseException e) {
		}
		return formatted;
	}

}
