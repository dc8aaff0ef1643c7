/*
 * Fetches the user's course list with a GET request, parses the JSON body on the network thread,
 * and writes it to the local database while building the list handed to the listener.
 * parseNetworkResponse decodes the bytes with the charset from the response headers and passes the
 * text to parseCourses. For code "1", parseCourses first sends subject-to-course id pairs to
 * several DAOs and then rewrites the user's saved courses, all inside one database transaction.
 * The static errorCode is shared by every instance: each parse clears it, and it keeps the server
 * code when that code is neither "1" nor "-8".
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.faq.task.ListenerRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListRequest2 extends ListenerRequest<List<Video>> {

	private Context context;
	private List<Video> courses;
	/**
	 * Read after a parse. It is empty when the last response had code "1" or "-8", was empty, or
	 * could not be parsed as JSON.
	 */
	public static String errorCode = "";

	public CourseListRequest2(Context context, String url,
			Response.Listener<List<Video>> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, listener);
		this.context = context;
	}

	@Override
	protected Response<List<Video>> parseNetworkResponse(NetworkResponse response) {
		Response<List<Video>> res;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			courses = parseCourses(jsonString);
			res = Response.success(courses, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			res = Response.error(new ParseError(e));
		} catch (Exception e) {
			res = Response.error(new ParseError(e));
		}
		return res;
	}

	/**
	 * 解析数据
	 *
	 * @param result
	 */
	public List<Video> parseCourses(String result) {
		errorCode = "";
		// Stays null unless the code is "1" and myCourseInfo is present, so callers must handle a
		// null list on empty input, on other codes and on parse failures.
		List<Video> courseList = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// The uid from the response is preferred, and the session uid covers responses
				// without one. This uid keys every course row written below.
				String uid = object.optString("uid");
				if (TextUtils.isEmpty(uid)) {
					uid = UserSession.getUid();
				}

				String code = object.optString("code");
				if ("1".equals(code)) {
					DbHelper.getInstance().beginTransaction();
					try {
					// 保存学科和课程的关联
					if (object.has("subectCourseRelation")) {
						JSONArray jsonArray = object.optJSONArray("subectCourseRelation");
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj = jsonArray.optJSONObject(i);
							String subjectId = obj.optString("eduSubjectID");
							String courseId = obj.optString("courseID");
							// The same eduSubjectID/courseID pair goes to all four DAO calls. They
							// run inside the transaction, so they are rolled back together if a
							// later step throws.
							CourseDao.replaceCourseId(subjectId, courseId,uid);
							HistoryDao.moveSubject(subjectId, courseId);
							CourseCwareDao.updateCwareCid(subjectId, courseId);
							ExamDbWriter.updateCenterCourseId(subjectId, courseId);
						}
					}
					// 保存课程
					if (object.has("myCourseInfo")) {
						courseList = new ArrayList<>();
						JSONArray coursesJson = object.optJSONArray("myCourseInfo");
						int count = coursesJson.length();
						// 清空我的课程
						CourseDao.incrementDeleted(uid);
						for (int i = 0; i < count; i++) {
							JSONObject obj = coursesJson.optJSONObject(i);
							if (obj == null) {
								continue;
							}
							Video course = new Video();
							course.setKeyword(obj.optString("boardID"));
							String name = obj.optString("eduSubjectName");
							try {
								// Html.fromHtml removes markup and decodes entities before
								// trimming. If it throws, the raw name is kept.
								name = Html.fromHtml(name).toString().trim();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							course.setSubtitle(name);
							String courseId = obj.optString("eduSubjectID");
							// eduSubjectID fills both title and thumbnail, so for this model both
							// fields carry the subject id.
							course.setTitle(courseId);
							course.setThumbnail(courseId);
							course.setRemark(obj.optString("courseEduID"));
							course.setPath(obj.optString("dispOrder"));
							// A course whose stripped name is blank or the literal text "null" is
							// still saved to the database below, but it is left out of the
							// returned list.
							if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
								courseList.add(course);
							}
							// 保存课程
							CourseDao.saveUserCourse(uid, course);
						}
					}
					DbHelper.getInstance().setTransactionSuccessful();
					} finally {
					// If parsing throws after beginTransaction, the transaction is still ended
					// here before the outer catch swallows the exception.
					DbHelper.getInstance().endTransaction();
					}
				} else if ("-8".equals(code)) {
					LogUtil.info("GetCourseCwareResquest", "sid过期，请重新登录");
				} else {
					errorCode = code;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return courseList;
	}

}
