/*
 * Keeps a user's subject subscriptions in the user_Subscribe table and returns them as Topic
 * objects in query order. checked is stored as 1 or 0 and read back as true only for 1.
 * HomeDataStore depends on the position of each topic in the returned list.
 */
package com.obdera.chinaacc.phone.home.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;

public class SubscribeStore {

	/**
	 * An empty table gives an empty list, never null.
	 */
	public static ArrayList<Topic> loadSubscribed(String user) {
		String sql = "select subjectid, subjectname, checked, userid from user_Subscribe where userid = ? ";
		String[] params = { user };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		ArrayList<Topic> list = new ArrayList<Topic>();
		while (cursor.moveToNext()) {
			Topic topic = new Topic();
			topic.setTopicId(cursor.getString(0));
			topic.setTopicName(cursor.getString(1));
			topic.setChecked((cursor.getInt(2) == 1));
			list.add(topic);

		}
		cursor.close();
		return list;
	}

	/**
	 * Upsert keyed on subjectid and userid. The update changes only the name, so an existing row
	 * keeps its checked flag and only updateChecked changes it.
	 */
	public static void saveSubscribe(String uid, Topic topic) {
		String where = "subjectid = ? and userid = ?";
		String[] wargs = { topic.getTopicId(), uid };

		ContentValues cv = new ContentValues();
		cv.put("subjectid", topic.getTopicId());
		cv.put("subjectname", topic.getTopicName());
		cv.put("userid", uid);

		int updated = DbHelper.getInstance().update("user_Subscribe",
				cv, where, wargs);
		if (updated <= 0) {
			// 不存在时插入记录
			topic.getChecked();
			// checked is written only on insert, taken from the topic's current flag.
			cv.put("checked", topic.getChecked() ? 1 : 0);
			DbHelper.getInstance().insert("user_Subscribe", null,
					cv);
		}
	}

	/**
	 * Update only, with no insert, so if no row matches the flag is not stored anywhere.
	 */
	public static void updateChecked(String subId, String uid, boolean checked) {
		String where = "subjectid = ? and userid = ?";
		String[] wargs = { subId, uid };

		ContentValues cv = new ContentValues();

		cv.put("checked", checked ? 1 : 0);

		DbHelper.getInstance().update("user_Subscribe",
				cv, where, wargs);

	}
}
