package com.obdera.chinaacc.phone.home.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;

/**
 * Per-user subscription list. Its order and checked flags decide which home sections appear.
 */
public class SubscribeStore {

	public static ArrayList<Topic> loadSubscribed(String user) {
		String sql = "select subjectid, subjectname, checked, userid from user_Subscribe where userid = ? ";
		String[] params = { user };
		Cursor c = DbHelper.getInstance().rawQuery(sql, params);
		ArrayList<Topic> list = new ArrayList<Topic>();
		// Rows come back in table order with no order by. Callers index into this list by
		// position.
		while (c.moveToNext()) {
			Topic t = new Topic();
			t.setTopicId(c.getString(0));
			t.setTopicName(c.getString(1));
			// Only a stored 1 counts as checked; any other value reads as false.
			t.setChecked((c.getInt(2) == 1));
			list.add(t);

		}
		c.close();
		return list;
	}

	public static void saveSubscribe(String uid, Topic t) {
		String where = "subjectid = ? and userid = ?";
		String[] wargs = { t.getTopicId(), uid };

		ContentValues cv = new ContentValues();
		cv.put("subjectid", t.getTopicId());
		cv.put("subjectname", t.getTopicName());
		cv.put("userid", uid);

		int up = DbHelper.getInstance().update("user_Subscribe",
				cv, where, wargs);
		// The checked flag is written only on insert. Re-saving an existing subscription keeps the
		// user's stored choice, which is changed only through updateChecked.
		if (up <= 0) {
			// 不存在时插入记录
			t.getChecked();
			cv.put("checked", t.getChecked() ? 1 : 0);
			DbHelper.getInstance().insert("user_Subscribe", null,
					cv);
		}
	}

	public static void updateChecked(String subId, String uid, boolean checked) {
		String where = "subjectid = ? and userid = ?";
		String[] wargs = { subId, uid };

		ContentValues cv = new ContentValues();

		cv.put("checked", checked ? 1 : 0);

		// Update only: if no row matches, nothing is created.
		DbHelper.getInstance().update("user_Subscribe",
				cv, where, wargs);

	}
}
