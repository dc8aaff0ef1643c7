/*
 * Static helpers for the running app: read its version code, launch its own or another package's
 * launcher activity, and classify the device as tablet or phone by its physical screen diagonal.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AppUtils {
	/**
	 * 获取版本号
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionCode;
	}

	/**
	 * 进入应用自身应用的代码
	 */
	public static void launchSelf(Context context) {
		if (context != null) {
			AppUtils.launchPackage(context, context.getPackageName());
		}
	}

	/**
	 * 进入其它应用的代码
	 */
	public static void launchPackage(Context context, String className) {
		if (context != null) {
			if (!TextUtils.isEmpty(className)) {
				PackageManager pm = context.getPackageManager();
				Intent intent = new Intent();
				// The argument is used as a package name; the lookup returns null when the package
				// is absent or has no launcher activity, and then nothing is started.
				intent = pm.getLaunchIntentForPackage(className);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					context.getApplicationContext().startActivity(intent);
				}
			}
		}
	}

	/**
	 * 判断是平板还是手机
	 */
	public static boolean isTablet(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Pixels divided by dots per inch give inches per side; e.g. 1080/400 = 2.7 and 1920/400 =
		// 4.8 give a diagonal of about 5.5, so a phone.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		if (screenInches >= 6.0) {
			return true;
		}
		return false;
	}

}
