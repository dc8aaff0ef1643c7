/*
 * Turns JSON responses into rows of the shopping database through a ShoppingDbHelper.
 * parseMajorList walks "coursesMsg", inserting each major and passing the items in each entry's
 * "subjectList" to saveSubject under that major's id. parseCourses walks "courseList" and saves
 * one subject and one course per entry, and parsePurchasedCourses does the same but also records
 * paid courses for a user. Missing fields fall back to -1 or an empty string, which the helper's
 * save methods reject, so such entries write nothing.
 */
package com.obdera.chinaacc.phone.shopping.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseJsonParser {

	/**
	 * Every write goes through this helper; when it is null the JSON is still walked but nothing
	 * is stored.
	 */
	private ShoppingDbHelper db;

	CourseJsonParser(ShoppingDbHelper db) {
		this.db = db;
	}

	/**
	 * Writes only when "code" is 1 and "coursesMsg" is a non-empty array, so
	 * {"code":1,"coursesMsg":[]} writes nothing. A JSONException ends the loop: majors before the
	 * failing element stay written and later ones are skipped.
	 */
	void parseMajorList(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		JSONObject jObj;
		try {
			jObj = new JSONObject(data);
			// A missing "code" defaults to 0, which is treated like a failure.
			int code = jObj.optInt("code", 0);
			JSONArray array = jObj.optJSONArray("coursesMsg");
			if (array == null) {
				return;
			}
			int len = array.length();
			if (code != 1 || len <= 0) {
				return;
			}

			for (int i = 0; i < len; i++) {
				parseMajor((JSONObject) array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void parseMajor(JSONObject obj) {
		if (obj == null) {
			return;
		}
		try {

			// -1 and "" mark missing fields; either one skips this major and all of its subjects.
			int majorId = obj.optInt("courseEduID", -1);
			String majorName = obj.optString("courseEduName", "");

			if (majorId == -1 || TextUtils.isEmpty(majorName)) {
				return;
			}

			ContentValues values = new ContentValues();
			values.put("major_id", majorId);
			values.put("major_name", majorName);

			if (db != null) {
				SQLiteDatabase database = db.getWritableDatabase();
				// This insert does not remove an earlier row with the same major_id, so a repeated
				// import adds a second row unless the table was cleared first.
				database.insert("major", "shopping", values);
				db.close();
			}

			// Subjects are read only for a major that passed the id and name checks above.
			JSONArray subjectArray = obj.optJSONArray("subjectList");

			if (subjectArray == null) {
				return;
			}
			int len = subjectArray.length();
			if (len <= 0) {
				return;
			}

			for (int i = 0; i < len; i++) {
				parseSubject((JSONObject) subjectArray.get(i), majorId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseSubject(JSONObject obj, int majorId) {
		if (obj == null) {
			return;
		}
		// Missing values pass through as -1 or ""; saveSubject rejects them, so no check is needed
		// here.
		int subjectId = obj.optInt("eduSubjectID", -1);
		String subjectName = obj.optString("eduSubjectName", "");

		if (db != null) {
			db.saveSubject(majorId, subjectId, subjectName);
		}

	}

	/**
	 * getJSONArray throws when "courseList" is missing, so that case ends in the catch below
	 * rather than in the null check.
	 */
	public void parseCourses(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		JSONObject jObject;
		try {
			jObject = new JSONObject(data);
			JSONArray courseArray = jObject.getJSONArray("courseList");

			if (courseArray == null || courseArray == null) {
				return;
			}
			int len = courseArray.length();

			if (len <= 0) {
				return;
			}
			for (int i = 0; i < courseArray.length(); i++) {
				JSONObject obj = (JSONObject) courseArray.get(i);
				parseCourse(obj);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void parsePurchasedCourses(String data, String userId) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		JSONObject jObject;
		try {
			jObject = new JSONObject(data);
			JSONArray courseArray = jObject.getJSONArray("courseList");

			if (courseArray == null || courseArray == null) {
				return;
			}
			int len = courseArray.length();

			if (len <= 0) {
				return;
			}
			for (int i = 0; i < courseArray.length(); i++) {
				JSONObject obj = (JSONObject) courseArray.get(i);
				parseUserCourse(obj, userId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each entry yields a subject row under "CourseEduID" and a course row under "eduSubjectID". A
	 * missing price is stored as 0.
	 */
	private void parseCourse(JSONObject obj) {
		if (obj == null) {
			return;
		}
		int majorId = obj.optInt("CourseEduID", -1);
		String majorName = obj.optString("SelEduSubjectName", "");
		int subjectId = obj.optInt("eduSubjectID", -1);
		String courseName = obj.optString("mobileTitle", "");
		String courseId = obj.optString("courseid", "");
		double price = obj.optDouble("price", 0);
		if (db != null) {
			// The text read from "SelEduSubjectName" is stored as the subject's name.
			db.saveSubject(majorId, subjectId, majorName);
			db.saveCourse(subjectId, courseName, courseId, price);
		}
	}

	/**
	 * The course is saved whether or not it was paid for, and only payFlag 1 adds a user_course
	 * row. parseCourse handles a null obj by itself returning.
	 */
	private void parseUserCourse(JSONObject obj, String userId) {
		parseCourse(obj);
		if (obj == null) {
			return;
		}

		int flag = obj.optInt("payFlag", 0);
		String courseId = obj.optString("courseid", "");
		// A missing payFlag defaults to 0, so the course is treated as not purchased.
		if (db != null && flag == 1) {
			db.saveUserCourse(userId, courseId);
		}

	}
}
