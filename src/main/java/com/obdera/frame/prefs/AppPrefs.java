/*
 * A lazily created process-wide holder for the frame's own preferences file, named after the
 * package with a "_frame" suffix; the file is only opened when init is called.
 */
package com.obdera.frame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 框架自己的偏好设置文件，应用启动时init
 */
public class AppPrefs {

	private static AppPrefs instance;
	private SharedPreferences preferences;

	/**
	 * synchronized, so two threads making the first call still get one instance.
	 */
	public static synchronized AppPrefs getInstance() {
		if (instance == null) {
			instance = new AppPrefs();
		}
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName() + "_frame", Context.MODE_PRIVATE);
	}
}
