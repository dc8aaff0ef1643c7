package com.obdera.chinaacc.phone.shopping.db;

import android.content.Context;
import android.text.TextUtils;

public class ShoppingSyncHelper extends ShoppingDbHelper {

	private CourseJsonParser parser;

	public ShoppingSyncHelper(Context context) {
		super(context);
		parser = new CourseJsonParser(this);
	}

	public void refreshMajors(String data) {
		if (parser != null && !TextUtils.isEmpty(data)) {
			// delete old entries
			clearTable("major");
			// Subjects are cleared with majors because parseMajorList rewrites both; courses and
			// purchases are kept.
			clearTable("subject");
			// insert new data
			parser.parseMajorList(data);
		}
	}

	/**
	 * majorId is not used; every course in the data is imported.
	 */
	public void importCourses(String data, int majorId) {
		if (parser != null && !TextUtils.isEmpty(data)) {
			// insert into courses
			parser.parseCourses(data);
		}
	}

	public void importPurchases(String data, int majorId, String userId) {
		if (parser != null && !TextUtils.isEmpty(data)) {
			// insert into courses
			if (TextUtils.isEmpty(userId)) {
				parser.parseCourses(data);
			} else {
				parser.parsePurchasedCourses(data, userId);
			}

		}
	}
}
