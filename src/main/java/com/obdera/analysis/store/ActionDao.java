/*
 * Reads and empties USER_BUY_BOOK_INFO in the database that AnalysisDbHelper.getDatabase returns.
 * queryAll copies each row into a map from column name to string value, so it follows whatever
 * columns the table has without a fixed index order. deleteAll removes every row and prints any
 * SQLException instead of throwing it.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <br>
 * 描述：其余用户行为统计数据库（USER_BUY_BOOK_INFO），每行按列名读出
 */
public class ActionDao {
	private SQLiteDatabase database;

	public ActionDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 查询所有记录，无数据时返回null
	public List<Map<String, String>> queryAll() {
		List<Map<String, String>> list = null;
		Cursor cursor = database.rawQuery("select * from USER_BUY_BOOK_INFO", null);
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<Map<String, String>>();
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		}
		// The cursor is closed on the no-rows path as well as after the loop.
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	// 删除所有表数据
	public void deleteAll() {
		try {
			database.execSQL("delete from USER_BUY_BOOK_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
