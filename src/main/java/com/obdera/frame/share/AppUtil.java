/*
 * Checks whether a package is installed by asking the package manager for its info; a missing
 * package throws, which gives false.
 */
package com.obdera.frame.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 分享目标应用是否已安装
 */
public class AppUtil {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
