package com.obdera.frame.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否已联网
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isAvailable(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) {
		return isWifi(context);
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isRoaming(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isRoaming();
	}

	/**
	 * 可以在线播放：已联网且不是移动网络
	 */
	public static boolean isPlayableNetwork(Context context) {
		return isNetworkAvailable(context) && !isMobileNetwork(context);
	}

	public static String getWifiSsid(Activity activity) {
		WifiInfo info = getWifiInfo(activity);
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}

	public static int getWifiRssi(Activity activity) {
		WifiInfo info = getWifiInfo(activity);
		return info == null ? 0 : info.getRssi();
	}

	private static WifiInfo getWifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}
}
