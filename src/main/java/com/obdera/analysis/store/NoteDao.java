/*
 * Stores, reads and clears note records in NOTE_INFO. insert maps thirteen CourseDetail getters to
 * the columns by position and adds a random UUID as unguid. queryAll reads every row back into the
 * matching setters and hands unguid and _id to buildKey.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.CourseDetail;

import java.util.ArrayList;
import java.util.UUID;

/**
 * <br>
 * 描述：笔记统计数据库
 * 
 */
public class NoteDao {
	private SQLiteDatabase database;

	public NoteDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 插入数据
	public void insert(CourseDetail info) {

		// Fourteen values for fourteen columns, bound by position: getTime fills playposition,
		// getStatus fills notecontent, getTag fills deviceid, and the UUID fills unguid.
		Object[] bindArgs = new Object[] { info.getId(),
				info.getName(), info.getType(), info.getUrl(),
				info.getTime(), info.getStatus(), info.getContent(),
				info.getRemark(), info.getLevel(), info.getCode(),
				info.getTitle(), info.getAuthor(), info.getTag() ,UUID.randomUUID().toString()};
		try {

			database.execSQL(
					"insert into NOTE_INFO(datatype, userid, cwareid, videoid, playposition, notecontent, jyid, requestutl,website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					bindArgs);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 查询所有笔记记录，无数据时返回null
	public ArrayList<CourseDetail> queryAll() {
		ArrayList<CourseDetail> list = null;

		// No ORDER BY or LIMIT, so all rows come back, in whatever order SQLite reads them.
		Cursor cursor = database
				.rawQuery(
						"select datatype, userid, cwareid, videoid, playposition, notecontent, jyid, requestutl,website, operdate, latitude, appkey, deviceid, _id, unguid from NOTE_INFO",
						null);
		// An empty table returns null, unlike the other DAOs, which return an empty list; the
		// cursor is closed after this branch whether or not it held rows.
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<CourseDetail>();
			while (cursor.moveToNext()) {
				CourseDetail tmp = new CourseDetail();
				// Select order equals insert order, so index 5 (notecontent) goes back to
				// setStatus, matching the getStatus that filled it.
				tmp.setId(cursor.getString(0));
				tmp.setName(cursor.getString(1));
				tmp.setType(cursor.getString(2));
				tmp.setUrl(cursor.getString(3));
				tmp.setTime(cursor.getString(4));
				tmp.setStatus(cursor.getString(5));
				tmp.setContent(cursor.getString(6));
				tmp.setRemark(cursor.getString(7));
				tmp.setLevel(cursor.getString(8));
				tmp.setCode(cursor.getString(9));
				tmp.setTitle(cursor.getString(10));
				tmp.setAuthor(cursor.getString(11));
				tmp.setTag(cursor.getString(12));
				tmp.buildKey(cursor.getString(cursor.getColumnIndex("unguid")), cursor.getString(cursor.getColumnIndex("_id")));
				list.add(tmp);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	// 删除所有表数据
	public void deleteAll() {
		try {
			// Clears all rows, whether or not queryAll has read them.
			database.execSQL("delete from NOTE_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
