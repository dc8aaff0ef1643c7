package com.obdera.chinaacc.phone.home.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The home tables of the app database: the home page's course, review experience, Q&A highlight
 * and countdown/news caches and the user's column subscriptions. HomeDataStore and TopInfoStore
 * read rows by column index, so each column stands at the index they read.
 */
public class HomeTables {

	/**
	 * "if not exists" leaves existing tables and rows as they are, so editing a column here does
	 * not change an existing table.
	 */
	private static final String[] TABLES = {
			"create table if not exists HOME_COURSE_TAB(courseId TEXT, uid TEXT, cYearName TEXT, classOrder NUMERIC, CwID TEXT, cwareClassID TEXT, cwareClassName TEXT, cwareID TEXT, cwareImg TEXT, CwareName TEXT, cwareTitle TEXT, CwareUrl TEXT, mobileCourseOpen TEXT, isMobileClass NUMERIC, mobileTitle TEXT, openTime TEXT, specialFlag NUMERIC, teacherName TEXT, updatetime TEXT)",
			"create table if not exists HOME_ReviewExp_TAB(courseId TEXT, uid TEXT, filepath TEXT, title TEXT, classname TEXT, uptime TEXT, _id integer primary key autoincrement, reId TEXT, seqence NUMERIC)",
			"create table if not exists HOME_ESSENTIAL_TAB(_id integer primary key autoincrement, courseId TEXT, uid TEXT, createTime TEXT, topicID TEXT, questionID TEXT, title TEXT, content TEXT, questionContext TEXT)",
			"create table if not exists HOME_TOPINFOR_TAB(_id integer primary key autoincrement, filepath TEXT, title TEXT, classname TEXT, uptime TEXT, row NUMERIC, distanceTime TEXT, examStatus TEXT, examName TEXT, userid TEXT, topID TEXT, majorID TEXT, type TEXT)",
			"create table if not exists user_Subscribe(_id integer primary key autoincrement, subjectid TEXT, subjectname TEXT, checked NUMERIC default 0, userid TEXT)" };

	/** Creates the home tables that the database does not have yet. */
	public static void create(SQLiteDatabase db) {
		// Safe to run on every open; each statement stands alone, in any order.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}
}
