package com.obdera.frame.social;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Whether the QQ app, which QQ sign-in hands over to, is on the device.
 */
public class QQChecker {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	/**
	 * True only when the package lookup fails; on Android 11 and later that also happens when the
	 * package is not visible to this app.
	 */
	public static boolean isNotInstalled(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}
}
