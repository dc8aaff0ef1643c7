/*
 * Wraps the private "exam" SharedPreferences file, and saveString writes one key synchronously
 * through commit.
 */
package com.obdera.chinaacc.phone.exam.request;

import android.content.Context;
import android.content.SharedPreferences;

public class ExamPrefs {
	private SharedPreferences prefs;

	public ExamPrefs(Context context) {
		prefs = context.getSharedPreferences("exam", Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
