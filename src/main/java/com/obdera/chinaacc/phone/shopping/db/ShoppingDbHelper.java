/*
 * Keeps the local SQLite file "shopping.db" with four tables (major, subject, course,
 * user_course), linked by plain major_id, subject_id and course_id columns and not by foreign
 * keys. The save, clear and delete methods open the writable database and close it before
 * returning. The query methods hand back Cursors that the caller must close, while queryMajorName
 * and hasUserCourse close their own. readSubjects and readCourses map cursors to CourseGroup and
 * CourseItem lists. A schema version change drops every table, so all stored data is lost.
 */
package com.obdera.chinaacc.phone.shopping.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.shopping.model.CourseGroup;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;

import java.util.ArrayList;
import java.util.List;

public class ShoppingDbHelper extends SQLiteOpenHelper {

	public ShoppingDbHelper(Context context) {
		// Raising this version number makes onUpgrade run, which wipes all four tables.
		super(context, "shopping.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY is SQLite's rowid alias. major_id carries no unique constraint,
		// so the same id can appear in several rows.
		String createMajorTable = String.format(
				"create table %s(_id INTEGER PRIMARY KEY,major_id INTEGER,major_name TEXT)",
				"major");

		String createSubjectTable = String
				.format("create table %s (_id INTEGER PRIMARY KEY,major_id INTEGER,subject_id INTEGER,subject_name TEXT)",
						"subject");

		// A FLOAT column has REAL affinity in SQLite; readCourses reads it back as text and parses
		// it.
		String createCoursesTable = String
				.format("create table %s (_id INTEGER PRIMARY KEY,subject_id INTEGER,course_id TEXT,course_name TEXT,price FLOAT)",
						"course");

		String createUserCourseTable = String
				.format("create table %s (_id INTEGER PRIMARY KEY,uid TEXT ,course_id TEXT)",
						"user_course");

		db.execSQL(createMajorTable);
		db.execSQL(createSubjectTable);
		db.execSQL(createCoursesTable);
		db.execSQL(createUserCourseTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped, whatever the old and new versions are, and onCreate then
		// recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS major");
		db.execSQL("DROP TABLE IF EXISTS subject");
		db.execSQL("DROP TABLE IF EXISTS course");
		db.execSQL("DROP TABLE IF EXISTS user_course");

		onCreate(db);
	}

	public Cursor queryMajors() {
		return getReadableDatabase().query("major", null,
				null, null, null, null, null);
	}

	public Cursor querySubjects(int majorId) {
		return getReadableDatabase().query("subject", null,
				"major_id=?",
				new String[] { String.valueOf(majorId) }, null, null, null,
				null);
	}

	/**
	 * Builds one group per subject row. Each group gets its courses from its own query, and a
	 * subject with no courses is left out of the list. group.count holds the subject id, not a
	 * number of courses. The cursor passed in is not closed here.
	 */
	public List<CourseGroup> readSubjects(Cursor cursor, ShoppingSyncHelper helper) {
		int subjectId = -2;
		List<CourseGroup> subjects = new ArrayList<CourseGroup>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				subjectId = cursor.getInt(cursor
						.getColumnIndex("subject_id"));
				CourseGroup group = new CourseGroup();
				group.title = cursor.getString(cursor
						.getColumnIndex("subject_name"));
				group.count = subjectId;
				// Each subject runs its own course query through helper; each course cursor is
				// closed once read.
				Cursor courseCursor = helper.queryCoursesBySubject(subjectId);
				group.courses = readCourses(courseCursor);

				if (courseCursor != null && courseCursor.getCount() > 0) {
					subjects.add(group);
				}
				if (courseCursor != null) {
					courseCursor.close();
				}
			}
		}
		return subjects;
	}

	public List<CourseItem> readCourses(Cursor cursor) {
		List<CourseItem> courses = new ArrayList<CourseItem>();
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				CourseItem course = new CourseItem();
				course.setCourseId(cursor.getString(cursor
						.getColumnIndex("course_id")));
				course.setSubCourseName((cursor.getString(cursor
						.getColumnIndex("course_name"))));
				// The price comes back as text and is parsed, so a stored 120.0 reads as "120.0"
				// and becomes 120.0.
				course.setPrice(Double.valueOf(cursor.getString(cursor
						.getColumnIndex("price"))));
				course.setSubjectId(cursor.getInt(cursor.getColumnIndex("subject_id")));
				courses.add(course);
			}
		}
		return courses;
	}

	public Cursor queryCoursesBySubject(int subjectId) {
		return getReadableDatabase().query(
				"course",
				null,
				"subject_id=?",
				new String[] { String.valueOf(subjectId)},
				null, null, null, null);
	}
	
	public Cursor queryCourseById(String courseId) {
		return getReadableDatabase().query(
				"course",
				null,
				"course_id=?",
				new String[] { String.valueOf(courseId)},
				null, null, null, null);
	}

	public Cursor querySubjectById(int subjectId) {
		return getReadableDatabase().query(
				"subject",
				null,
				"subject_id=?",
				new String[] { String.valueOf(subjectId) },
				null, null, null, null);
	}

	/**
	 * Only the four known table names are accepted, because the name is formatted straight into
	 * the SQL; any other name is ignored. Rows are deleted but the table is kept, and the helper
	 * is closed afterwards.
	 */
	public void clearTable(String table) {
		if (TextUtils.isEmpty(table)) {
			return;
		}
		if ("major".equals(table)
				|| "subject".equals(table)
				|| "course".equals(table)
				|| "user_course".equals(table)) {
			SQLiteDatabase db = getWritableDatabase();
			String sql = String.format("delete from %s ", table);
			db.execSQL(sql);
			this.close();
		}
	}

	/**
	 * Same whitelist as clearTable. SQLiteDatabase.delete removes every row when where is null.
	 */
	public void deleteRows(String table, String where, String[] args) {
		if (TextUtils.isEmpty(table)) {
			return;
		}
		if ("major".equals(table)
				|| "subject".equals(table)
				|| "course".equals(table)
				|| "user_course".equals(table)) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(table, where, args);
			this.close();
		}
	}

	/**
	 * Returns major_name from the first matching row, or null when none match: on an empty cursor
	 * moveToFirst fails and isAfterLast is true.
	 */
	public String queryMajorName(int majorId) {
		String majorName = null;
		Cursor cursor = getReadableDatabase().query(
				"major",
				new String[] { "major_name" },
				"major_id=?",
				new String[] { String.valueOf(majorId) }, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				majorName = cursor.getString(cursor
						.getColumnIndex("major_name"));
			}
			cursor.close();
		}

		return majorName;
	}

	/**
	 * Replaces a course by deleting the row with the same course_id and subject_id before
	 * inserting, so re-importing it adds no duplicate; the same course under another subject stays
	 * a separate row. synchronized keeps delete and insert from interleaving with another save on
	 * this helper.
	 */
	public synchronized void saveCourse(int subjectId, String courseName,
			String courseId, double price) {
		if (subjectId == -1 || TextUtils.isEmpty(courseId)
				|| TextUtils.isEmpty(courseName)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("subject_id", subjectId);
		values.put("course_name", courseName);
		values.put("course_id", courseId);
		values.put("price", price);

		SQLiteDatabase database = getWritableDatabase();

		database.delete("course", "course_id=? and subject_id=?",
				new String[] { String.valueOf(courseId),  String.valueOf(subjectId) });

		database.insert("course", "shopping", values);
		database.close();

	}

	/**
	 * Same delete-then-insert replacement as saveCourse, keyed on major_id plus subject_id.
	 */
	public synchronized void saveSubject(int majorId, int subjectId,
			String subjectName) {
		if (majorId == -1 || subjectId == -1 || TextUtils.isEmpty(subjectName)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("major_id", majorId);
		values.put("subject_id", subjectId);
		values.put("subject_name", subjectName);

		SQLiteDatabase database = getWritableDatabase();

		database.delete("subject", "major_id=? and subject_id=?",
				new String[] { String.valueOf(majorId),
						String.valueOf(subjectId) });

		database.insert("subject", "shopping", values);
		database.close();

	}

	/**
	 * Both values are trimmed before storing, and no earlier row is deleted, so repeated calls add
	 * duplicate rows.
	 */
	public synchronized void saveUserCourse(String uid, String courseId) {
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(courseId)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("uid", uid.trim());
		values.put("course_id", courseId.trim());

		SQLiteDatabase database = getWritableDatabase();
		database.insert("user_course", "shopping", values);
		database.close();
	}

	/**
	 * True when at least one row matches, so duplicate rows don't change the answer. The arguments
	 * are not trimmed: a stored "u1" is found by "u1" but not by "u1 ".
	 */
	public boolean hasUserCourse(String uid, String courseId) {
		boolean hasCourse = false;
		Cursor cursor = getReadableDatabase().query(
				"user_course",
				null,
				"uid=? and course_id=?",
				new String[] { String.valueOf(uid), String.valueOf(courseId) },
				null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() >= 1) {
				hasCourse = true;
				cursor.close();

			} else {
				cursor.close();
			}
		}
		return hasCourse;
	}
}
