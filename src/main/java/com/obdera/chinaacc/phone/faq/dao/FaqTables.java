package com.obdera.chinaacc.phone.faq.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The Q&A tables of the app database: the user's questions (faq_question), their answers
 * (faq_answer), the boards asked in (faq_course), a board's question list (FAQ_LISTINFOS) and the exam
 * questions asked about with their options (FAQ_INFO_NEW, FAQ_QUESTION_OPTION). Each
 * column is one the faq DAOs (and DatabaseUpgrader) read or write.
 */
public class FaqTables {

	/**
	 * Because of "if not exists", an edited statement shapes only fresh databases, and an existing
	 * table keeps its old columns. SQLite does not enforce VARCHAR lengths. Autoincrement ids
	 * (first four tables) are never reused, while the plain INTEGER PRIMARY KEY ids of the last
	 * two may be.
	 */
	private static final String[] TABLES = {
			"create table if not exists faq_question(_id integer primary key autoincrement, faqQuestionFlag TEXT, questionID INTEGER, questionImage TEXT, isAnswer INTEGER, questionTitle TEXT, createTime TEXT, questionContent TEXT, parentID TEXT, categoryID TEXT, userID TEXT, submitStatus TEXT, majorID TEXT, courseID TEXT, updateStatus INTEGER, armImage VARCHAR(50), qNo VARCHAR(20), cNo VARCHAR(20), qNoName TEXT, cNoName TEXT, isTopic INTEGER, tipicId VARCHAR(20), essential INTEGER, faqtype VARCHAR(20), floorNumber INTEGER, source VARCHAR(100), boardName VARCHAR(100), teacherName TEXT, subjectid VARCHAR(100), chapter VARCHAR(100), quesID VARCHAR(100), updatetime DATE)",
			"create table if not exists faq_answer(_id integer primary key autoincrement, answerContent TEXT, questionID TEXT, createTIme TEXT, teacherID TEXT, evaluationValue TEXT, answerImagePath VARCHAR(50), subjectid VARCHAR(50), chapter VARCHAR(100))",
			"create table if not exists faq_course(_id integer primary key autoincrement, userID INTEGER, courseID TEXT, courseName TEXT, majorID TEXT)",
			"create table if not exists FAQ_LISTINFOS(_id integer primary key autoincrement, faqID TEXT, boardID TEXT, title TEXT, topicID TEXT, questionID TEXT, faqFlag TEXT, answererName TEXT, isAnswer TEXT, categoryID TEXT, chapterNum TEXT, createtime TEXT, voiceFlag TEXT, pictureFlag TEXT, content TEXT, questionContext TEXT, uid INTEGER)",
			"create table if not exists FAQ_INFO_NEW(_id INTEGER PRIMARY KEY, userID TEXT, questionID TEXT, biQuestionContent TEXT, content TEXT, quesTypeID TEXT, parentId TEXT, correctRate TEXT, score TEXT, viewTypeName TEXT, questionIDCnt TEXT, answer TEXT, analysis TEXT)",
			"create table if not exists FAQ_QUESTION_OPTION(_id INTEGER PRIMARY KEY, questionID TEXT, quesOption TEXT, sequence INTEGER, quesValue TEXT)" };

	/** Creates the Q&A tables that the database does not have yet. */
	public static void create(SQLiteDatabase db) {
		// There is no transaction here. If one statement throws SQLException, the tables before it
		// stay created and the rest are skipped.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}
}
