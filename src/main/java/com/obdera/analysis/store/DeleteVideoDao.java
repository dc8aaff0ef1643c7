/*
 * Stores, reads and clears video-deletion records in DELETE_VIDEO_INFO. insert maps ten
 * StudyRecord getters to the table's columns by position and adds a random UUID as unguid.
 * queryAll maps the same columns back to the matching setters and hands unguid and _id to
 * buildKey.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.phone.course.model.StudyRecord;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 描述：删除视频统计
 * 
 */
public class DeleteVideoDao {
	private SQLiteDatabase database;

	public DeleteVideoDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 插入数据
	public void insert(StudyRecord info) {

		// The order must match the insert column list: getId fills datatype, getName userid, and
		// so on through getCode into deviceid, with the UUID last for unguid.
		Object[] bindArgs = new Object[] { info.getId(),
				info.getName(), info.getType(), info.getUrl(),
				info.getTime(), info.getStatus(), info.getContent(),
				info.getRemark(), info.getLevel(), info.getCode() ,UUID.randomUUID().toString()};
		try {

			database.execSQL(
					"insert into DELETE_VIDEO_INFO(datatype, userid, cwareid, videoid, deldate, website, operdate, latitude, appkey, deviceid,unguid) values (?,?,?,?,?,?,?,?,?,?,?)",
					bindArgs);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 查询删除视频记录，最多50条
	public ArrayList<StudyRecord> queryAll() {

		// Newest first by operdate, which holds getContent's value; at most 50 rows.
		Cursor cursor = database
				.rawQuery(
						"select datatype, userid, cwareid, videoid, deldate, website, operdate, latitude, appkey, deviceid, _id, unguid from DELETE_VIDEO_INFO  order by operdate desc limit 0,50",
						null);
		// Created before the cursor check, so an empty table gives an empty list, not null.
		ArrayList<StudyRecord> list = new ArrayList<StudyRecord>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				StudyRecord tmp = new StudyRecord();
				// Select order equals insert order, so index 0 (datatype) goes back to setId,
				// matching the getId that filled it.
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
				tmp.buildKey(cursor.getString(cursor.getColumnIndex("unguid")), cursor.getString(cursor.getColumnIndex("_id")));
				list.add(tmp);
			}
			cursor.close();
		}
		return list;
	}

	// 删除所有表数据
	public void deleteAll() {
		try {
			// Clears all rows, not just the 50 that queryAll can return.
			database.execSQL("delete from DELETE_VIDEO_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
