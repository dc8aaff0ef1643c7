/*
 * Parses the user's majors and their topics from a JSON response and rewrites the local major,
 * topic and course tables from it. When the parse yields nothing, it falls back to the locally
 * stored majors. As the Module for RequestType.Major, it routes into parseMajorCourses; the
 * fallback fetches the Query_Major module from ModuleManager and calls it with the same arguments.
 * All writes happen inside one DbHelper transaction, which is committed only when no exception was
 * thrown.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.CourseStore;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析专业及其课程，解析失败时从本地读取
 * 
 */
public class MajorCoursesTask implements Module {

	@Override
	public Object parseResponse(Context context, RequestData requestInfo,
			String result) {
		return parseMajorCourses(context, requestInfo, result);
	}

	@Override
	public String getRequestType() {
		return RequestType.Major.name();
	}

	/**
	 * 解析用户的专业
	 * 
	 * @param requestInfo
	 * @param result
	 * @return
	 */
	public List<Subject> parseMajorCourses(Context context,
			RequestData requestInfo, String result) {
		List<Subject> majors = null;
		// Set only in the catch. It tells the end of the method that the transaction was already
		// ended there, so it is neither committed nor ended a second time.
		boolean parseFailed = false;
		// The transaction wraps the network parse and, when it succeeds, the local fallback; a
		// caught parse error rolls it back before the fallback reads.
		DbHelper.getInstance().beginTransaction();

		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("coursesMsg")) {
				majors = new ArrayList<Subject>();
				JSONArray jsonArray = jsonObj.optJSONArray("coursesMsg");
				int jsonArraySize = jsonArray.length();
				// An empty coursesMsg array leaves the tables untouched and majors empty, which
				// sends the method to the local fallback.
				if (jsonArraySize > 0) {
					// 清空专业表,代码
					MajorDao.clearMajors();
					// 清空topic课程
					CourseStore.clearTopics();

					for (int i = 0; i < jsonArraySize; i++) {
						JSONObject obj = jsonArray.optJSONObject(i);
						if (obj != null) {
							// 专业对象
							Subject major = new Subject();
							// topic
							ArrayList<Topic> topics = new ArrayList<Topic>();
							// 保存专业
							major.setSubjectCode(obj.optString("courseEduID")
									.trim());
							major.setSubjectName(obj
									.optString("courseEduName"));
							// Sort order is the position in coursesMsg, and null entries are
							// counted. Stored orders can therefore skip numbers, for example 0 and
							// 2 when entry 1 is null.
							major.setSortOrder(i);
							// The major is stored before its topics are read. It stays in the
							// table even when it ends up with no topics and is left out of the
							// returned list.
							MajorDao.addMajor(major);

							// 处理topic
							if (obj.has("subjectList")) {
								JSONArray topicArray = obj
										.optJSONArray("subjectList");
								int topicCount = topicArray.length();

								if (topicCount > 0) {
									// 删除专业topic
									MajorDao.deleteMajorTopics(major
											.getSubjectCode());

									for (int j = 0; j < topicCount; j++) {
										JSONObject topicJson = topicArray
												.optJSONObject(j);
										String cid = topicJson.optString("courseID");
										// Nothing is written for a topic without a courseID.
										// Because sequence uses j, the remaining topics keep their
										// original positions, for example 0 and 2 when the middle
										// one is skipped.
										if (TextUtils.isEmpty(cid)) {
											continue;
										}
										// topic
										Topic topic = new Topic();
										String topicId = topicJson
												.optString("eduSubjectID")
												.trim();
										topic.setTopicId(topicId);
										String topicName = topicJson
												.optString("eduSubjectName");
										try {
											topicName = Html.fromHtml(
													topicName).toString()
													.trim();
										} catch (Exception e) {
											e.printStackTrace();
										}
										topic.setTopicName(topicName);
										topic.setCourseName(topicJson
												.optString("mobileTitle"));
										topic.setCourseId(topicJson.optString(
												"courseID").trim());
										topic.setBoardId(topicJson
												.optString("boardID"));
										topic.setSequence(j);

										// 按课程删除
										CourseDao.deleteSubject(topic
												.getCourseId());
										// 按topicId删除
										CourseStore.deleteTopicSubjects(topic
												.getTopicId());

										// 保存topic
										MajorDao.addTopic(topic);
										// 保存专业与topic的关系
										MajorDao.addMajorTopic(
												topic.getTopicId(),
												major.getSubjectCode());
										// 保存课程名称
										CourseDao.saveSubject(
												topic.getCourseId(),
												topic.getCourseName());
										// 保存topic与课程的关系
										CourseStore.addTopicSubject(
												topic.getTopicId(),
												topic.getCourseId());

										topics.add(topic);
									}

									// topics is never null here. A major joins the result only
									// when at least one of its topics had a courseID.
									if (topics != null && !topics.isEmpty()) {
										major.setTopics(topics);
										majors.add(major);
									}
								}
							}

						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			parseFailed = true;
			majors = null;
			DbHelper.getInstance().endTransaction();
		}

		// The fallback also runs after a successful parse that produced no major with topics. It
		// reads through the module registered for Query_Major, which is the type QueryMajorTask
		// reports.
		if (majors == null || majors.isEmpty()) {
			try {
				Module module = ModuleManager.getInstance().getModule(
						QueryType.Query_Major.name());
				// If no module is found or the call fails, the exception is caught and majors
				// keeps its null or empty value.
				majors = (List<Subject>) module.parseResponse(context,
						requestInfo, result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!parseFailed) {
			DbHelper.getInstance().setTransactionSuccessful();
			DbHelper.getInstance().endTransaction();
		}

		return majors;
	}

}
