/*
 * Collects app and device values: manifest meta-data read through the package manager, version
 * fields from AppInfo, the device id from DeviceIdUtil, and Build, display, telephony and network
 * values. Many methods are other names for one value and hand on to it, so a change to the
 * underlying method reaches all its names. getInfo joins several of them into one log line.
 */
package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.ConfigManager;

/**
 * 应用与设备信息
 */
public class DeviceInfo {

	/**
	 * 应用的appkey：清单meta-data "APPKEY"，没有时取配置文件的appkey
	 */
	public static String getAppKey(Context context) {
		String key = getMetaData(context, "APPKEY");
		// isNotEmpty decides, so the empty string that getMetaData returns on any failure also
		// falls back to the config value.
		return StringUtil.isNotEmpty(key) ? key : ConfigManager.getInstance().getValue("appkey");
	}

	public static String getChannelId(Context context) {
		return getMetaData(context, "CHANNEL_ID");
	}

	/**
	 * 联盟会员id（清单meta-data "MEMBER_ID"）
	 */
	public static String getMemberId(Context context) {
		return getMetaData(context, "MEMBER_ID");
	}

	/**
	 * 会员级别（清单meta-data "LEVEL"）
	 */
	public static String getLevel(Context context) {
		return getMetaData(context, "LEVEL");
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// A meta-data value may be a number or a boolean, so toString gives its text. With no
			// meta-data bundle or no such key, the result is "" rather than null.
			Object value = data == null ? null : data.get(name);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			// Any failure, including an unknown package, also gives the empty string.
			return "";
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = AppInfo.getPackageInfo(context);
		// A null info and a null versionName both give "", so callers never get null here.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getVersion(Context context) {
		return getVersionName(context);
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getDeviceInfo(Context context) {
		return getVersionName(context);
	}

	public static String getDeviceParam(Context context) {
		return getVersionName(context);
	}

	public static String getUniqueId(Context context) {
		return getVersionName(context);
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = AppInfo.getPackageInfo(context);
		// versionCode is an int turned into text, e.g. 12 gives "12"; with no package info the
		// result is "".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getAppCode(Context context) {
		return getVersionCode(context);
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppId(Context context) {
		return getAppPackageName(context);
	}

	public static String getDeviceId(Context context) {
		return DeviceIdUtil.getDeviceId(context);
	}

	public static String getMid(Context context) {
		return getDeviceId(context);
	}

	/**
	 * 请求头authorization：本机的设备id
	 */
	public static String getAuthorization() {
		Context context = ViewUtil.getContext();
		// The context comes from ViewUtil. Without one there is no id, and the header value is
		// empty.
		return context == null ? "" : getDeviceId(context);
	}

	public static String getUid(Context context) {
		return AppPreferences.getUid();
	}

	public static String getDeviceName(Context context) {
		return Build.MODEL;
	}

	public static String getMname(Context context) {
		return getDeviceName(context);
	}

	public static String getBrand(Context context) {
		return Build.BRAND;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels are joined by "*", e.g. 1080*1920.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service or a null operator name, the result is "".
		return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
	}

	/**
	 * 当前网络类型，如"WIFI"、"MOBILE"；未联网时为""
	 */
	public static String getNetworkInfo(Context context) {
		NetworkInfo info = NetworkUtil.getNetworkInfo(context);
		return info == null || !info.isConnected() ? "" : info.getTypeName();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.0, so 5, where plain truncation would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dp2px(context, dp);
	}

	/**
	 * 能否不经权限使用外部存储上的应用目录（Android 4.4起）
	 */
	public static boolean isAppFilesDirSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isMobileNumber(String phone) {
		return StringUtil.isMobileNumber(phone);
	}

	public static boolean isPhoneNumber(String phone) {
		return StringUtil.isMobileNumber(phone);
	}

	/**
	 * 设备信息，写入日志用
	 */
	public static String getInfo(Context context) {
		// getDeviceId is called here, and on first use it may read and write shared preferences.
		return "设备: " + getBrand(context) + " " + getDeviceName(context) + ", Android " + getOsVersion(context)
				+ ", 分辨率 " + getResolution(context) + ", 设备id " + getDeviceId(context);
	}
}
