/*
 * Stores ClassInfo objects as rows of USER_BUY_CLASS_INFO and reads them back. Columns are filled
 * by position from ClassInfo's generic getters, so insert and queryAll must list the ten data
 * columns in the same order for each setter to get back what its getter stored. Every inserted row
 * also gets a fresh random UUID as unguid, which queryAll passes to buildKey together with the
 * table's _id. insert prints and swallows any exception; deleteAll does so for SQLException.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.ClassInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * <br>
 * 描述：购买课程统计数据库（USER_BUY_CLASS_INFO）
 */
public class BuyDao {
	private SQLiteDatabase database;

	public BuyDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 插入数据
	public void insert(ClassInfo info) {
		// Binding is positional: getId fills datatype, getName fills userid, and so on until
		// getCode fills deviceid. The eleventh value is a new UUID, so two inserts of the same
		// info produce two rows with different unguid values.
		Object[] bindArgs = new Object[] { info.getId(), info.getName(), info.getType(), info.getUrl(), info.getTime(), info.getStatus(), info.getContent(), info.getRemark(), info.getLevel(), info.getCode(), UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into USER_BUY_CLASS_INFO(datatype, userid, subjectid, courseid, paydate, operdate, website, latitude, appkey, deviceid, unguid) values (?,?,?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询所有记录，无数据时返回null
	public ArrayList<ClassInfo> queryAll() {
		ArrayList<ClassInfo> list = null;
		Cursor cursor = database.rawQuery("select datatype, userid, subjectid, courseid, paydate, operdate, website, latitude, appkey, deviceid, _id, unguid from USER_BUY_CLASS_INFO", null);
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<ClassInfo>();
			while (cursor.moveToNext()) {
				ClassInfo tmp = new ClassInfo();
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
				// unguid and _id are found by name, so they may move in the select list. Indices 0
				// to 9 may not move.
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
			database.execSQL("delete from USER_BUY_CLASS_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
