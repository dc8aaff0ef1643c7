/*
 * Holds the create statements for the course tables, and create runs each of them in order on the
 * given database. Each statement uses "if not exists", so running create on a database that has
 * some of these tables adds only the missing ones. A table that already exists is left as it is,
 * so a column added to a statement here never reaches a database that already has that table.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The course tables of the app database: the user's subjects and courses, majors and their
 * subjects, classes, lessons and chapters, history, downloads, favourites and notes. Each column
 * is one the course DAOs (and DatabaseUpgrader) read or write.
 */
public class CourseTables {

	/**
	 * The tables declare no foreign keys, so their order does not matter; only course_user_course
	 * and user_subject get an autoincrement _id, while others keep _id as plain text or have none.
	 */
	private static final String[] TABLES = {
			"create table if not exists course_user_course(_id integer primary key autoincrement, uid TEXT, courseid TEXT, downloadOpen NUMERIC, enddate TEXT, boardid TEXT, deleted NUMERIC default 0, courseeduid TEXT, subjectname TEXT, disporder TEXT)",
			"create table if not exists user_subject(_id integer primary key autoincrement, userid TEXT, majorid TEXT, majorname TEXT, majorSort INTEGER, subjectid TEXT, subjectname TEXT, subjectSort INTEGER, courseID TEXT, checked NUMERIC default 0, deleted NUMERIC default 0)",
			"create table if not exists subject(cid TEXT, name TEXT)",
			"create table if not exists history(_id TEXT, Uid TEXT, CwareID TEXT, HistoryTime TEXT, LastPlayPosition NUMERIC, subjectid TEXT, synstatus NUMERIC default 0, isGongJian NUMERIC, GongJianSynStatus NUMERIC default 0)",
			"create table if not exists cware(_id TEXT, cid TEXT, CwareName TEXT, CwID TEXT, CwareUrl TEXT, UpdateTime TEXT, mobileopen TEXT, queNum NUMERIC, datNum NUMERIC, cwarecourseid TEXT)",
			"create table if not exists cware_detail(CwID TEXT, CwYear TEXT, CwClassName TEXT, teacherName TEXT, boardid TEXT, siteCourseid TEXT, cwareImg TEXT, cwareClassID NUMERIC, progress TEXT, specialflag NUMERIC, cwaretitle TEXT, isMobileClass NUMERIC, classOrder NUMERIC, courseOpenExplain TEXT, courseOpenState TEXT, openTime TEXT, mobileTitle TEXT, homeShowYear TEXT, cwarecourseid TEXT, videoType TEXT)",
			"create table if not exists course_user_cware(uid TEXT, courseid TEXT, cwId TEXT, studyTime TEXT, mobileopen TEXT, enddate TEXT, downloadopen NUMERIC, deleted NUMERIC default 0)",
			"create table if not exists cware_innerlistvideo(_id TEXT, InnerCwareID TEXT, videoOrder NUMERIC, VideoName TEXT, videoname_part TEXT, length NUMERIC, UpdateTime TEXT, Type NUMERIC, IsDownload NUMERIC, partid TEXT, demotype TEXT, videoType TEXT, modTime TEXT, audiourl TEXT, videourl TEXT, videoHDurl TEXT, zipaudiourl TEXT, zipvideourl TEXT, zipvideohdurl TEXT, deleted NUMERIC default 0)",
			"create table if not exists video_part(CwareID TEXT, PartID TEXT, PartName TEXT, outchapterID TEXT, partorder NUMERIC)",
			"create table if not exists major(majorid TEXT, majorname TEXT, seqence NUMERIC)",
			"create table if not exists topic(tid TEXT, tname TEXT, seqence NUMERIC, boardid TEXT)",
			"create table if not exists major_topic(topicid TEXT, majorid TEXT)",
			"create table if not exists topic_subject(tid TEXT, subjectid TEXT, dispOrder NUMERIC)",
			"create table if not exists class_sequence(id TEXT, name TEXT)",
			"create table if not exists download(_id TEXT, CwareID TEXT, videoid TEXT, uid TEXT, Type NUMERIC, Path TEXT, UpdateTime TEXT, isDownload NUMERIC default 0, downloadsize NUMERIC default 0, size NUMERIC default 0)",
			"create table if not exists cware_user_favorite(_id TEXT, cwareid TEXT, vid TEXT, uid TEXT)",
			"create table if not exists cware_user_note(CwareID TEXT, VideoID TEXT, NodeID TEXT, UserID TEXT, title TEXT, content TEXT)" };

	/** Creates the course tables that the database does not have yet. */
	public static void create(SQLiteDatabase db) {
		// execSQL throws SQLException on a bad statement; tables created before it stay, unless
		// the caller wraps this in a transaction.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}
}
