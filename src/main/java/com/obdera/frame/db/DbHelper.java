/*
 * Keeps one process-wide SQLiteDatabase for app.db. init must store a Context before the first
 * getInstance, which opens the file on demand and runs every feature's table setup each time it
 * opens or reopens. The other methods delegate to that handle, many under several alias names.
 * close shuts the handle, and the next getInstance opens a fresh one on the same instance.
 */
package com.obdera.frame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 应用数据库（应用私有目录下的app.db）；ToolManager在应用启动时init，关闭后再次getInstance会重新打开
 */
public class DbHelper {

	public static final String DB_NAME = "app.db";

	private static Context context;
	private static DbHelper instance;
	private SQLiteDatabase db;

	private DbHelper() {
	}

	public static void init(Context ctx) {
		// Falls back to the given context when it reports no application context.
		context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
	}

	/**
	 * Synchronized so two threads cannot both open the database.
	 */
	public static synchronized DbHelper getInstance() {
		if (instance == null) {
			instance = new DbHelper();
		}
		if (instance.db == null || !instance.db.isOpen()) {
			// context comes from init; calling this before init throws a NullPointerException.
			instance.db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// These setup calls run on every open, not only the first, so each must tolerate
			// tables that already exist.
			com.obdera.chinaacc.phone.course.dao.CourseTables.create(instance.db);
			com.obdera.chinaacc.phone.login.dao.UserDao.createTable(instance.db);
			com.obdera.chinaacc.phone.home.dao.HomeTables.create(instance.db);
			com.obdera.chinaacc.phone.exam.db.ExamTables.create(instance.db);
			com.obdera.chinaacc.phone.faq.dao.FaqTables.create(instance.db);
			com.obdera.chinaacc.phone.app.service.UserActionService.createTables(instance.db);
		}
		return instance;
	}

	public static DbHelper getDatabase() {
		return getInstance();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	public void exec(String sql) {
		execSQL(sql);
	}

	public void exec(String sql, Object[] args) {
		execSQL(sql, args);
	}

	public void execSql(String sql, Object[] args) {
		execSQL(sql, args);
	}

	public void execute(String sql) {
		execSQL(sql);
	}

	public void execute(String sql, Object[] args) {
		execSQL(sql, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public Cursor query(String sql, String[] args) {
		return rawQuery(sql, args);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db.update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return db.delete(table, where, args);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * After close, calls through this object fail until getInstance runs again and reopens db on
	 * this same instance.
	 */
	public synchronized void close() {
		db.close();
	}
}
