/*
 * Snapshot of app key, version name and package name, read from a Context by fromContext. An
 * instance made with the implicit constructor has all three null. packageName is stored but has no
 * getter.
 */
package com.obdera.tracking.util;

import android.content.Context;

import com.obdera.frame.util.DeviceInfo;

/**
 * 上传统计数据的应用信息：应用key、版本、包名
 */
public class AppInfo {
	private String appKey;
	private String versionName;
	private String packageName;

	public static AppInfo fromContext(Context context) {
		AppInfo info = new AppInfo();
		info.appKey = DeviceInfo.getAppKey(context);
		info.versionName = getVersionName(context);
		info.packageName = context.getPackageName();
		return info;
	}

	public static String getVersionName(Context context) {
		return DeviceInfo.getVersionName(context);
	}

	public String getAppKey() {
		return appKey;
	}

	public String getVersion() {
		return versionName;
	}
}
