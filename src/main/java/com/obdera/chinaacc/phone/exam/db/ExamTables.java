/*
 * Holds the CREATE TABLE statements for the question bank and the user's exam data, and create
 * runs them in array order. Each statement uses IF NOT EXISTS, so create can run on a database
 * that already has some of the tables. Existing tables keep their columns and rows, and only the
 * missing ones are made. The tables link through plain id columns such as centerID, paperID,
 * partID, questionID and paperScoreID. No foreign keys are declared, so SQLite does not check
 * those links.
 */
package com.obdera.chinaacc.phone.exam.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 题库的表：题库中心、试卷、试卷部分、试卷题目、题目、选项，以及用户的成绩、做题详情、错题、收藏、
 * 做过的题、做题次数和做题记录。建库时调用 {@link #create(SQLiteDatabase)}。
 * 表名用大写，DatabaseUpgrader 按大写表名在 sqlite_master 里找建表语句。
 */
public class ExamTables {

	/**
	 * Thirteen statements, one table each. QZ_QUESTION is the only table whose _id lacks
	 * AUTOINCREMENT, so an _id given on insert becomes the rowid as given. Column spellings differ
	 * between tables, such as centerID and centerid, and SQLite matches column names without
	 * regard to case. Scores are NUMERIC, so a value like 2.5 keeps its fraction. Changing a
	 * column here does not change a table that already exists, because IF NOT EXISTS skips it.
	 */
	private static final String[] TABLES = {
			"CREATE TABLE IF NOT EXISTS QZ_CENTER (_id INTEGER PRIMARY KEY AUTOINCREMENT, centerID INTEGER, centerName TEXT, "
					+ "centerYear TEXT, siteCourseId TEXT, sitecwid TEXT, openStatus INTEGER, centerType TEXT, createTime TEXT, "
					+ "courseId TEXT, userID TEXT, provideUser TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_PAPER (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperID INTEGER, chapterID INTEGER, "
					+ "sequence INTEGER, status TEXT, paperName TEXT, paperYear TEXT, totalScore NUMERIC, createTime TEXT, "
					+ "centerID INTEGER, paperViewID INTEGER, paperViewName TEXT, paperOpenStatus INTEGER, quesNum INTEGER, "
					+ "contesttimes INTEGER, isDownload TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_PAPER_PART (_id INTEGER PRIMARY KEY AUTOINCREMENT, partID INTEGER, paperID INTEGER, "
					+ "partName TEXT, sequence INTEGER, createTime TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_PAPER_QUESTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID INTEGER, "
					+ "paperID INTEGER, partID INTEGER, parentID INTEGER, sequence INTEGER, score NUMERIC, createTime TEXT, "
					+ "centerid INTEGER)",
			"CREATE TABLE IF NOT EXISTS QZ_QUESTION (_id INTEGER PRIMARY KEY, status TEXT, parentID INTEGER, "
					+ "quesTypeID INTEGER, quesViewType TEXT, content TEXT, answer TEXT, analysis TEXT, score NUMERIC, "
					+ "splitScore NUMERIC, createTime TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_QUESTION_OPTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, questionID INTEGER, "
					+ "quesOption TEXT, quesValue TEXT, sequence INTEGER, updateTime TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_PAPER_SCORE (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperviewID INTEGER, "
					+ "siteCourseID TEXT, paperScore NUMERIC, totalScore NUMERIC, spendTime INTEGER, userid TEXT, "
					+ "createTime TEXT, centerName TEXT, synstatus TEXT, papername TEXT, paperid INTEGER, subjectId TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_PAPER_QUESTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperScoreID INTEGER, "
					+ "questionID INTEGER, result INTEGER, userAnswer TEXT, userScore NUMERIC, createTime TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_QUESTION_ERROR (_id INTEGER PRIMARY KEY AUTOINCREMENT, sitecourseid TEXT, "
					+ "chapterid INTEGER, resolved INTEGER, paperviewId INTEGER, questionID INTEGER, userAnswer TEXT, "
					+ "userid TEXT, createTime TEXT, pointid NUMERIC, parentContent TEXT, subjectId TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_FAV_QUES (_id INTEGER PRIMARY KEY AUTOINCREMENT, sitecourseid TEXT, "
					+ "chapterid INTEGER, paperViewID NUMERIC, questionID INTEGER, userid TEXT, createTime TEXT, "
					+ "synstatus TEXT, pointid NUMERIC, parentContent TEXT, subjectId TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_MEMBER_DONE_QUESTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperViewID INTEGER, "
					+ "questionID INTEGER, userid TEXT, result INTEGER, updateTime TEXT)",
			"CREATE TABLE IF NOT EXISTS QZ_PAPER_DONETIMES (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperID INTEGER, "
					+ "centerID INTEGER, doneTimes INTEGER)",
			"CREATE TABLE IF NOT EXISTS EXAM_RECORD (_id INTEGER PRIMARY KEY AUTOINCREMENT, paperScoreID TEXT, userID TEXT, "
					+ "quesAnswerNum INTEGER, quesRightNum INTEGER, quesTotalNum INTEGER, totalScore TEXT, totalTime INTEGER)" };

	/** 建题库的表（已有的表不动） */
	public static void create(SQLiteDatabase db) {
		// Each execSQL runs on its own. If one throws, the tables after it are not created, and
		// the earlier ones stay unless the caller wrapped this in a transaction.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}
}
