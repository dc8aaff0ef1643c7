/*
 * Stores the courses a user asks about in faq_course and looks up a topic's major in major_topic.
 * saveCourse first makes sure faq_course has a userID column, then deletes and reinserts the row
 * for that user and course, so each pair appears once.
 */
package com.obdera.chinaacc.phone.faq.dao;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.obdera.chinaacc.phone.faq.entity.FaqCourse;
import com.obdera.frame.db.DbHelper;

/**
 * 课程问答数据库操作business类
 * 
 * 
 */
public class CourseDao {

	/** 插入课程ID */
	public static void saveCourse(FaqCourse course) {
		// Must run before the delete below, whose where clause names userID.
		ensureCourseUserIdColumn();
		String sql = "delete from faq_course where userID =? and courseID = ?";
		Object[] bindArgs = { course.getUid(), course.getBoardId() + "" };
		DbHelper.getInstance().execSQL(sql, bindArgs);
		sql = "insert into faq_course(userID,courseID,courseName,majorID) values(?,?,?,?)";
		bindArgs = new Object[] { course.getUid(), course.getBoardId() + "", course.getBoardName(),
				course.getMajorId() + "" };
		DbHelper.getInstance().execSQL(sql, bindArgs);
	}
	
	@SuppressLint("DefaultLocale")
	private static void ensureCourseUserIdColumn() {
		// Reads the table's CREATE statement from sqlite_master under either name casing;
		// lowercasing it lets "userID" in any case match "userid".
		String sql = "SELECT  sql FROM sqlite_master where tbl_name='FAQ_COURSE' or tbl_name='faq_course'";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			String tableSql = cursor.getString(0).toLowerCase();
			if (!tableSql.contains("userid")) {
				sql = "ALTER TABLE faq_course add column userID INTEGER";
				DbHelper.getInstance().execSQL(sql);
			}
		}
		cursor.close();
	}

	/**
	 * 根据topicID从本地数据库中获取majorID
	 */
	public static String getMajorId(String topicId) {
		String majorId = "";
		// A null topic id returns the empty string at once; the empty string is also the result
		// when no row matches.
		if (topicId == null) {
			return majorId;
		}

		String sql = "select * from major_topic where topicid= ?";
		String[] selectionArgs = { topicId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.moveToFirst()) {
			majorId = cursor.getString(cursor.getColumnIndex("majorid"));
			cursor.close();
		}
		return majorId;
	}
}
