/*
 * Reports on running tasks through the system ActivityManager, which is fetched once from the
 * application context when the lazily created shared instance is first requested.
 */
package com.obdera.chinaacc.phone.app.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import com.obdera.frame.activity.BaseApplication;

import java.util.List;

public class ForegroundChecker {

	private static ForegroundChecker instance;
	ActivityManager activityManager;

	private ForegroundChecker() {
		activityManager = (ActivityManager) BaseApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static synchronized ForegroundChecker getInstance() {
		if (instance == null) {
			instance = new ForegroundChecker();
		}
		return instance;
	}


	public boolean isAppRunning(String packageName) {
		boolean isAppRunning = false;
		// A task counts only when both its base and top activity belong to packageName, and at
		// most 100 tasks are scanned.
		List<RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for (RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(packageName) && info.baseActivity.getPackageName().equals(packageName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	public boolean isAppForeground() {
		// Only the first returned task is compared with this app's package, and an empty list
		// gives false.
		List<RunningTaskInfo> list = activityManager.getRunningTasks(1);
		return !list.isEmpty() && list.get(0).topActivity.getPackageName().equals(BaseApplication.appContext.getPackageName());
	}



}
