/*
 * Keeps the links between topics and courses in topic_subject and reads a major's topics together
 * with their course. listTopics walks TOPIC rows joined through major_topic. For each topic it
 * runs a second query on subject and topic_subject and keeps the topic only when a course is
 * found, so links and courses must exist before topics show up. linkSubjectCourse writes the
 * chosen course onto user_subject rows. Most methods print and swallow database errors instead of
 * throwing.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseStore {

	// 添加主题与课程池的关联
	public static void addTopicSubject(String tid, String subjectid) {
		try {
			// Checks first so a pair is stored only once; insertTopicSubject skips this check.
			if (!hasTopicSubject(tid, subjectid)) {
				String sql = "insert into topic_subject(tid,subjectid) "
						+ "values (?,?)";
				DbHelper.getInstance().execSQL(sql, new String[] { tid, subjectid });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检查主题与科目的信息的是否存在
	public static boolean hasTopicSubject(String tid, String subjectid) {
		// Any query failure reports false, so addTopicSubject then attempts the insert.
		boolean has = true;
		try {
			Cursor c = DbHelper.getInstance().rawQuery(
					"select * "
							+ "from topic_subject where tid=? and subjectid=?",
					new String[] { tid, subjectid });
			if (c != null && c.getCount() > 0) {
				has = true;
				c.close();
			} else {
				has = false;
				c.close();
			}
		} catch (Exception e) {
			has = false;
			e.printStackTrace();
		}
		return has;
	}

	// 获取所有主题
	public static List<Topic> listTopics(String majorId) {
		List<Topic> topicList = new ArrayList<Topic>();

		DbHelper db = DbHelper.getInstance();

		try {
			// Topics of the major come in seqence order; distinct removes repeats caused by
			// several major_topic links.
			Cursor cursor = db
					.rawQuery(
							"select distinct a.tid,a.tname,a.seqence,a.boardid from TOPIC as a "
									+ "inner join major_topic as b on a.tid = b.topicid  "
									+ "where  b.majorid= ? "
									+ "order by a.seqence asc",
							new String[] { majorId });

			// 进行行遍历
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Topic topic = new Topic();
					// Columns are read by name through getColumnIndex, so the order of the select
					// list does not matter here.
					topic.setTopicId(cursor.getString(cursor
							.getColumnIndex("tid")));
					topic.setTopicName(cursor.getString(cursor
							.getColumnIndex("tname")));
					topic.setSequence(cursor.getInt(cursor
							.getColumnIndex("seqence")));
					topic.setBoardId(cursor.getString(cursor
							.getColumnIndex("boardid")));
					// 查询主题需要对应课程
					Cursor subJectCursor = db
							.rawQuery(
									"select distinct a.name,a.cid from subject as a inner join topic_subject as b "
											+ "on b.subjectid = a.cid where b.tid = ?",
									new String[] { cursor.getString(cursor
											.getColumnIndex("tid")) });
					// Only the first linked course is used; a topic with no course in subject is
					// left out of the result.
					if (subJectCursor.moveToNext()) {
						topic.setCourseId(subJectCursor.getString(subJectCursor
								.getColumnIndex("cid")));
						topic.setCourseName(subJectCursor
								.getString(subJectCursor
										.getColumnIndex("name")));
					}
					if (!TextUtils.isEmpty(topic.getCourseId())) {
						topicList.add(topic);
					}
					subJectCursor.close();

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topicList;
	}

	// 清空主题表
	public static void clearTopics() {
		try {
			// Removes every topic; the topic_subject links are left in place.
			String sql = "delete from TOPIC";
			DbHelper.getInstance().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 插入主题与课程池的关联
	public static void insertTopicSubject(String tid, String subjectid) {
		try {
			String sql = "insert into TOPIC_SUBJECT(tid,subjectid) values (?,?)";
			DbHelper.getInstance().execSQL(sql, new String[] { tid, subjectid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除主题的关联
	public static void deleteTopicSubjects(String tid) {
		if (StringUtil.isNotEmpty(tid)) {
			try {
				// Removes all course links of one topic; an empty tid is skipped.
				String sql = "delete from TOPIC_SUBJECT where tid = ?";
				DbHelper.getInstance().execSQL(sql, new String[] { tid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/** Links a subject of the user (user_subject) to the course bought for it. */
	public static void linkSubjectCourse(String subjectId, String courseId) {
		// Sets the course on every user_subject row with that subject id, across all users and
		// majors; errors reach the caller.
		DbHelper.getInstance().execSQL("update user_subject set courseID = ? where subjectid = ?",
				new String[] { courseId, subjectId });
	}
}
