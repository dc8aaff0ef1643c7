/*
 * Reads and writes the local major, topic and major_topic tables. listMajors returns majors in
 * seqence order, each with its topics from CourseStore.listTopics, and omits majors that have
 * none. The add, clear and delete helpers each run one SQL statement and print any exception
 * instead of throwing it.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.database.Cursor;

import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业
 * 
 */
public class MajorDao {

	public static List<Subject> listMajors() {
		Cursor cursor = null;
		List<Subject> list = null;
		String sql = "select * from major ORDER BY seqence ASC";
		cursor = DbHelper.getInstance().query(sql, null);
		// When the major table is empty the result is null, not an empty list. If every major is
		// skipped, the result is an empty list.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			list = new ArrayList<Subject>();
			do {
				Subject item = new Subject();
				String majorID = cursor.getString(cursor.getColumnIndex("majorid"));
				item.setMajorID(majorID);
				item.setMajorName( cursor.getString(cursor.getColumnIndex("majorname")));
				item.setSequence(cursor.getInt(cursor.getColumnIndex("seqence")));
				List<Topic> topics = CourseStore.listTopics(majorID);
				// 没有科目的专业不加入列表
				if (topics == null || topics.isEmpty()) {
					// Inside do-while, continue jumps to the moveToNext condition, so the cursor
					// still advances past the skipped major.
					continue;
				}
				item.setTopics(topics);
				list.add(item);
			} while (cursor.moveToNext());
		}
		// The query and the loop are not wrapped in a try, so an exception leaves the cursor open
		// and reaches the caller.
		cursor.close();
		return list;
	}

	public static void addMajorTopic(String tid, String mid) {
		try {
			Object[] args = { tid, mid };
			DbHelper.getInstance().execSQL("insert into major_topic(topicid,majorid) values (?,?)", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addTopic(Topic item) {
		try {
			Object[] args = { item.getTopicID(), item.getTopicName(), item.getSequence(),item.getBoardID() };
			DbHelper.getInstance().execSQL("insert into topic(tid,tname,seqence,boardID) values (?,?,?,?)", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addMajor(Subject subject) {
		try {
			Object[] args = { subject.getMajorID(), subject.getMajorName(), subject.getSequence() };
			DbHelper.getInstance().execSQL("insert into major(majorid,majorname,seqence) values (?,?,?)", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearMajors() {
		try {
			// Only major rows are removed; topic and major_topic rows stay.
			DbHelper.getInstance().execSQL("delete from major");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteMajorTopics(String majorID) {
		// A null or empty id deletes nothing.
		if (StringUtil.isNotEmpty(majorID)) {
			try {
				String[] args = { majorID };
				DbHelper.getInstance().execSQL("delete from major_topic where majorid = ?", (Object[]) args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
