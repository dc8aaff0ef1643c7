/*
 * Reads USER_DO_PROBLEM_INFO into PageInfo objects and can empty the table; it has no insert.
 * Columns datatype to appkey go by position into setId through setTag, and unguid and _id are
 * combined by buildKey. deleteAll prints any SQLException instead of throwing it.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.PageInfo;

import java.util.ArrayList;

/**
 * <br>
 * 描述：做题统计数据库（USER_DO_PROBLEM_INFO）
 */
public class RecordDao {
	private SQLiteDatabase database;

	public RecordDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 查询所有记录，无数据时返回null
	public ArrayList<PageInfo> queryAll() {
		ArrayList<PageInfo> list = null;
		// Indices 0 to 12 below depend on this column order; _id and unguid are looked up by name,
		// so their position is free.
		Cursor cursor = database.rawQuery("select datatype, userid, courseid, paperid, pointid, unitid, questionid, favid, examdate, operdate, website, latitude, appkey, _id, unguid from USER_DO_PROBLEM_INFO", null);
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<PageInfo>();
			while (cursor.moveToNext()) {
				PageInfo tmp = new PageInfo();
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
				// buildKey receives unguid first and _id second, the same argument order every
				// table here uses.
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
			database.execSQL("delete from USER_DO_PROBLEM_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
