/*
 * Stores NoticeInfo objects in USER_LOGIN_INFO and reads them back. Eight getters fill datatype
 * through deviceid by position, and queryAll reads indices 0 to 7 in the same order into the
 * matching setters, so the two column lists must change together. A random UUID becomes each row's
 * unguid, and it is later combined with _id through buildKey. insert prints and swallows any
 * exception; deleteAll does so for SQLException.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.NoticeInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * <br>
 * 描述：用户登录统计数据库（USER_LOGIN_INFO）
 */
public class LoginDao {
	private SQLiteDatabase database;

	public LoginDao(Context context) {
		this.database = AnalysisDbHelper.getDatabase(context);
	}

	// 插入数据
	public void insert(NoticeInfo info) {
		// Positional: getType goes to username, getUrl to logindate, getTime to website, getStatus
		// to latitude, getContent to appkey and getRemark to deviceid; the ninth value is a new
		// UUID.
		Object[] bindArgs = new Object[] { info.getId(), info.getName(), info.getType(), info.getUrl(), info.getTime(), info.getStatus(), info.getContent(), info.getRemark(), UUID.randomUUID().toString() };
		try {
			database.execSQL("insert into USER_LOGIN_INFO(datatype, userid, username, logindate, website, latitude, appkey, deviceid, unguid) values (?,?,?,?,?,?,?,?,?)", bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询所有记录，无数据时返回null
	public ArrayList<NoticeInfo> queryAll() {
		ArrayList<NoticeInfo> list = null;
		Cursor cursor = database.rawQuery("select datatype, userid, username, logindate, website, latitude, appkey, deviceid, _id, unguid from USER_LOGIN_INFO", null);
		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<NoticeInfo>();
			while (cursor.moveToNext()) {
				NoticeInfo tmp = new NoticeInfo();
				tmp.setId(cursor.getString(0));
				tmp.setName(cursor.getString(1));
				tmp.setType(cursor.getString(2));
				tmp.setUrl(cursor.getString(3));
				tmp.setTime(cursor.getString(4));
				tmp.setStatus(cursor.getString(5));
				tmp.setContent(cursor.getString(6));
				tmp.setRemark(cursor.getString(7));
				// unguid and _id are read by name rather than by index.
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
			database.execSQL("delete from USER_LOGIN_INFO ");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
