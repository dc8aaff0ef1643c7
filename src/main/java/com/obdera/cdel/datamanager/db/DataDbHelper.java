/*
 * Opens the app's SQLite file at schema version 1 through one shared helper and creates the
 * data_manager table, which stores each pending record's user id, guid, type and data text.
 */
package com.obdera.cdel.datamanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataDbHelper extends SQLiteOpenHelper {

	private static DataDbHelper instance;

	private DataDbHelper(Context context) {
		super(context, "cdeldata.db", null, 1);
	}

	public static DataDbHelper getInstance(Context context) {
		if (null == instance) {
			// The first caller's context is the one kept, and later calls ignore their argument.
			instance = new DataDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS data_manager"
				+ "(_id integer primary key autoincrement,"
				+ "userID TEXT," + "guid TEXT," + "type TEXT," + "data TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading only reruns the IF NOT EXISTS create, so an existing table keeps its columns
		// and rows.
		onCreate(db);
	}
}
