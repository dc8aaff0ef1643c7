/*
 * SQLiteOpenHelper for jpush_history.db, whose schema version the caller passes in; it creates one
 * history table.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送历史数据库，表jpush_history（JPushHistoryContentProvider使用）
 */
public class JPushDbHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "jpush_history.db";

	public JPushDbHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is first created, and IF NOT EXISTS makes a
		// repeated statement harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS jpush_history("
				+ "_id integer primary key autoincrement, msg_id TEXT, uid TEXT, package TEXT, date INTEGER,"
				+ " action TEXT, state INTEGER, data TEXT, pushID TEXT, pushCategory TEXT, pushStyle TEXT,"
				+ " title TEXT, message TEXT, publisher TEXT, url TEXT, categoryName TEXT, pushDate TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
