/*
 * Reads the app's own package data: package info for the version fields, an MD5 of the first
 * signing certificate, and process exit. getInfo formats the name and version for logs.
 */
package com.obdera.frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.obdera.frame.crypto.Md5Util;

public class AppInfo {

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 应用签名证书的MD5，没有签名时为""
	 */
	@SuppressWarnings("deprecation")
	public static String buildSign(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Only the first signature is hashed; with none, the method falls through to the empty
			// string.
			if (info.signatures != null && info.signatures.length > 0) {
				return Md5Util.toHex(Md5Util.digest(info.signatures[0].toByteArray()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 结束进程
	 */
	public static void exitApp(Context context) {
		Process.killProcess(Process.myPid());
	}

	public static void exit(Activity activity) {
		activity.finish();
		exitApp(activity);
	}

	/**
	 * 应用信息，写入日志用
	 */
	public static String getInfo(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Without package info, only the package name is written and the version part is left out.
		return "应用: " + context.getPackageName()
				+ (info == null ? "" : ", 版本 " + info.versionName + " (" + info.versionCode + ")");
	}
}
