/*
 * Parses the server's course response into Subject objects, each holding its Topic list, and
 * rewrites the local major, topic and course tables inside one DbHelper transaction. parse hands
 * off to parseCourses, which clears the stored data, reinserts each entry and links topics to
 * majors and courses. It then marks each topic checked from the server's selected list or from the
 * user's stored videos, and saves it per user. When nothing is parsed, the module registered as
 * QueryType.Query_Major parses the same input and its result is returned instead.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.CourseStore;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析C网的课程列表并与本地进行同步
 */
public class CourseParser implements Module {

	@Override
	public Object parse(Context context, RequestData request, String rsp) {
		return parseCourses(context, request, rsp);
	}

	@Override
	public String getName() {
		// ModuleManager.getModule looks modules up by this name, as the Query_Major lookup below
		// does.
		return RequestType.My_Exam.name();
	}


	public List<Subject> parseCourses(Context c, RequestData request, String rsp) {
		// The transaction opens before the try, so every DAO write below shares it, including
		// those made by the fallback module.
		DbHelper.getInstance().beginTransaction();
		// 保存所有数据的集合
		List<Subject> courseMajors = null;
		// 用于存放当前用户已选择的侧边栏的筛选主题内容，保存id
		List<String> selectedTopicIds = new ArrayList<String>();
		try {
			JSONObject rootObject = new JSONObject(rsp);
			if (rootObject.has("coursesMsg")) {
				// Stored courses are cleared only when the key exists; without it nothing is
				// touched and courseMajors stays null, which triggers the fallback.
				CourseDao.clearCourses();
				courseMajors = new ArrayList<Subject>();
				JSONArray majorsArray = rootObject.optJSONArray("coursesMsg");
				int majorsLength = majorsArray.length();
				// An empty array leaves majors and topics in place but returns an empty list, so
				// the fallback runs.
				if (majorsLength > 0) {
					MajorDao.clearMajors();
					CourseStore.clearTopics();
					for (int m = 0; m < majorsLength; m++) {
						JSONObject majorObject = majorsArray.optJSONObject(m);
						if (majorObject == null) {
							continue;
						}
						Subject major = new Subject();

						List<Topic> topics = new ArrayList<Topic>();
						// 1. 班级ID
						major.setSubjectCode(majorObject.optString("courseEduID").trim());
						// 2. 班级名称
						major.setSubjectName(majorObject.optString("courseEduName"));
						// 3 排序
						major.setSortOrder(majorObject.optInt("majorSeqence"));
						// 添加新增班级
						MajorDao.addMajor(major);

						// The major is stored even with no topics, but it is added to the returned
						// list only when at least one topic is kept.
						if (majorObject.has("subjectList")) {
							JSONArray topicsWithCoursesArray = majorObject.optJSONArray("subjectList");
							int topicsWithCoursesArrayLength = topicsWithCoursesArray.length();
							if (topicsWithCoursesArrayLength > 0) {

								// The major's old topic links are removed first so they can be
								// rebuilt from this response.
								MajorDao.deleteMajorTopics(major.getSubjectCode());
								for (int twc = 0; twc < topicsWithCoursesArrayLength; twc++) {
									JSONObject topicWithCoursesObject = topicsWithCoursesArray
											.optJSONObject(twc);
									// 科目code
									String cwId = topicWithCoursesObject.optString("courseID");
									// Entries without a courseID are skipped entirely: no topic,
									// link or course row is written for them.
									if (TextUtils.isEmpty(cwId)){
										continue;
									}
									Topic topic = new Topic();
									
									topic.setTopicId(topicWithCoursesObject.optString("eduSubjectID").trim());
									String topicName = topicWithCoursesObject.optString("eduSubjectName");
									try {
										// fromHtml turns markup and entities into text, e.g.
										// "A&amp;B" becomes "A&B"; if it fails, the raw name is
										// kept.
										topicName = Html.fromHtml(topicName).toString().trim();
									} catch (Exception e) {
										e.printStackTrace();
									}
									topic.setTopicName(topicName);
									topic.setCourseName(topicWithCoursesObject.optString("mobileTitle"));
									topic.setCourseId(topicWithCoursesObject.optString("courseID").trim());
									topic.setBoardId(topicWithCoursesObject.optString("boardID"));
									topic.setSequence(topicWithCoursesObject.optInt("subjectSeqence"));
									
									
									{// 处理老数据
										// Rows for this course id and topic id are removed before
										// the inserts below, so an id seen again does not leave
										// stale or duplicate rows.
										CourseDao.deleteSubject(topic.getCourseId());
										CourseStore.deleteTopicSubjects(topic.getTopicId());
									}
									
									
									// 写入主题以及班级和主题的对应关系
									MajorDao.addTopic(topic);
									MajorDao.addMajorTopic(topic.getTopicId(), major.getSubjectCode());
									CourseDao.saveSubject(topic.getCourseId(), topic.getCourseName());
									// 更新：课程对应的topic_id
									CourseStore.insertTopicSubject(topic.getTopicId(), topic.getCourseId());
									topics.add(topic);
								}
								// topics is never null here, so only emptiness decides whether the
								// major is returned.
								if (topics != null && !topics.isEmpty()) {
									major.setTopics(topics);
									courseMajors.add(major);
								}
							}
						}
					}

					// 获取最新存储在服务器的已选择的侧边栏内容
					if (rootObject.has("selectSubjectList")) {
						JSONArray subjectArray = rootObject
								.optJSONArray("selectSubjectList");
						// getJSONObject and getString throw on a non-object entry or a missing
						// eduSubjectID. The outer catch then skips the whole check-state pass
						// below.
						for (int s = 0; s < subjectArray.length(); s++) {
							JSONObject subjectObj = subjectArray
									.getJSONObject(s);
							String topicId = subjectObj
									.getString("eduSubjectID");
							selectedTopicIds.add(topicId);
						}
					}
					// 根据已选择的内容和本地视频记录设置主题的选中状态
					List<Video> videoList = CourseDao.listCourses(UserSession.getUid());
					for (Subject major : courseMajors) {
						List<Topic> topicList = major.getTopics();
						for (Topic topic : topicList) {
							// Resetting first means the state comes only from this response and
							// the stored videos, not from earlier values.
							topic.setChecked(false);
							for (int i = 0; i < selectedTopicIds.size(); i++) {
								String selectedId = selectedTopicIds.get(i);
								if (topic.getTopicId().equals(selectedId)) {
									topic.setChecked(true);
								}
							}
							if (videoList != null && videoList.size() > 0) {
								for (Video v : videoList) {
									String videoId = v.getTitle();
									if (topic.getTopicId().equalsIgnoreCase(videoId)) {
										topic.setChecked(true);
									}
								}
							}
							// Every topic is saved for the user, whether checked or not.
							CourseDao.saveUserSubject(major, topic, UserSession.getUid());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers a missing key, an empty array, no kept topics, or an exception thrown before
		// courseMajors was filled.
		if (courseMajors == null || courseMajors.isEmpty()) {
			try {
				Module parser = ModuleManager.getInstance().getModule(QueryType.Query_Major.name());
				courseMajors = (List<Subject>) parser.parse(c, request,rsp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DbHelper.getInstance().setTransactionSuccessful();
		DbHelper.getInstance().endTransaction();
		return courseMajors;
	}
}
