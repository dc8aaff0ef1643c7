/*
 * Fetches the course catalog with a GET request and turns the JSON body into a list of Subject
 * majors, each holding its Topic subjects. While it walks the JSON, it also rewrites the local
 * major, topic and course tables inside one database transaction. parseNetworkResponse decodes the
 * bytes with the charset taken from the response headers and hands the text to parseCourses, which
 * both builds the list and writes the stores. parseCourses catches its own errors and returns what
 * it built so far, which is null if the failure came before the coursesMsg array was found.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.CourseStore;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.db.DbHelper;

public class CourseListRequest extends com.obdera.chinaacc.phone.faq.task.ListenerRequest<List<Subject>> {

	private List<Subject> courses; // 解析后课程集合
	private Context context; // 上下文

	public CourseListRequest(Context context, String url, Response.Listener<List<Subject>> listener, Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener, listener);
		this.context = context;
	}

	@Override
	protected Response<List<Subject>> parseNetworkResponse(NetworkResponse response) {
		Response<List<Subject>> cResponse;
		try {
			// parseCharset reads the charset from the Content-Type header and falls back to
			// Volley's default when none is named.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			courses = parseCourses(body);

			// 存入缓存或返回错误信息
			cResponse = Response.success(courses, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both catch branches wrap the exception in a ParseError, so the error listener always
			// sees one error type for a failed parse.
			cResponse = Response.error(new com.android.volley.ParseError(e));
		} catch (Exception e) {
			cResponse = Response.error(new com.android.volley.ParseError(e));
		}
		return cResponse;
	}

	public List<Subject> parseCourses(String body) {
		// The transaction begun here is marked successful and ended after the try block, whether
		// or not parsing threw, so every write made before that point is committed.
		DbHelper.getInstance().beginTransaction();
		List<Subject> courses = null;
		try {
			JSONObject obj = new JSONObject(body);
			// Without a coursesMsg key the method returns null; with the key it returns a list,
			// which may be empty.
			if (obj.has("coursesMsg")) {
				courses = new ArrayList<Subject>();
				JSONArray courseArray = obj.optJSONArray("coursesMsg");
				int size = courseArray.length();

				// Stored majors and topics are cleared only when the new array has at least one
				// entry, so an empty array leaves the stored catalog as it was.
				if (size > 0) {
					MajorDao.clearMajors();
					CourseStore.clearTopics();
					for (int i = 0; i < size; i++) {
						JSONObject kemuObj = courseArray.optJSONObject(i);

						// optJSONObject gives null for entries that are not objects, and those are
						// skipped; the index still advances, so order values can have gaps (majors
						// 0 and 2 if entry 1 is skipped).
						if (null == kemuObj) {
							continue;
						}

						// 主修模型
						Subject creditMajor = new Subject();
						// 科目列表
						ArrayList<Topic> subTopics = new ArrayList<Topic>();

						// 主修ID
						String creditId = kemuObj.optString("courseEduID").trim();
						creditMajor.setMajorId(creditId);
						// 主修名称
						String creditName = kemuObj.optString("courseEduName");
						creditMajor.setMajorName(creditName);
						creditMajor.setOrder(i);
						// The major is stored even if it ends up with no usable topics; only the
						// returned list leaves such majors out.
						MajorDao.addMajor(creditMajor);

						if (kemuObj.has("subjectList")) {
							// 科目列表
							JSONArray subjectArray = kemuObj.optJSONArray("subjectList");
							int subjectSize = subjectArray.length();
							if (subjectSize > 0) {
								// This major's existing topic links are deleted only when the new
								// subjectList is non-empty.
								MajorDao.deleteMajorTopics(creditMajor.getMajorId());
								for (int j = 0; j < subjectSize; j++) {
									JSONObject subjectObj = subjectArray.optJSONObject(j);

									// courseID 为空的科目不添加
									if (!TextUtils.isEmpty(subjectObj.optString("courseID"))) {
										Topic subTopic = new Topic();
										// 科目ID
										String subjectId = subjectObj.optString("eduSubjectID").trim();
										subTopic.setSubjectId(subjectId);
										// 科目名称
										String subjectName = subjectObj.optString("eduSubjectName");
										try {
											// Html.fromHtml strips markup and decodes entities in
											// the name; if it throws, the raw text is kept.
											subjectName = Html.fromHtml(subjectName).toString().trim();
										} catch (Exception e) {
											e.printStackTrace();
										}
										subTopic.setSubjectName(subjectName);
										// 手机端显示名称
										String mobileTitle = subjectObj.optString("mobileTitle");
										subTopic.setMobileTitle(mobileTitle);
										// 课程ID
										String courseId = subjectObj.optString("courseID").trim();
										subTopic.setCourseId(courseId);
										// 视频的bid
										String boardId = subjectObj.optString("boardID");
										subTopic.setBoardId(boardId);
										subTopic.setOrder(j);
										// This topic's course record and its topic-to-course links
										// are deleted before the fresh rows are written below.
										CourseDao.deleteSubject(subTopic.getCourseId());
										CourseStore.deleteTopicSubjects(subTopic.getSubjectId());
										MajorDao.addTopic(subTopic);
										MajorDao.addMajorTopic(subTopic.getSubjectId(), creditMajor.getMajorId());
										CourseDao.saveSubject(subTopic.getCourseId(), subTopic.getCourseName());
										CourseStore.addTopicSubject(subTopic.getSubjectId(), subTopic.getCourseId());
										subTopics.add(subTopic);
									}
								}
							}
							// A major enters the returned list only if at least one of its
							// subjects had a non-empty courseID.
							if (subTopics != null && !subTopics.isEmpty()) {
								creditMajor.setTopics(subTopics);
								courses.add(creditMajor);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbHelper.getInstance().setTransactionSuccessful();
		DbHelper.getInstance().endTransaction();
		return courses;
	}

}
