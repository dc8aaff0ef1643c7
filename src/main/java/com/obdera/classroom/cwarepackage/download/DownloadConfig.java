/*
 * Static getters and setters over the shared app preferences for download settings, each key
 * paired with the default returned when nothing has been stored.
 */
package com.obdera.classroom.cwarepackage.download;

import io.vov.vitamio.utils.CPUUtils;
import com.obdera.frame.account.AppPreferences;

/**
 * 类描述：配置文件管理类
 */
public class DownloadConfig extends AppPreferences {

	public static String getDownloadPath(String defaultValue) {
		return getPreferences().getString("downloadpath", defaultValue);
	}

	public static void setDownloadPath(String path) {
		getPreferences().putString("downloadpath", path);
	}

	public static void setDownloadCheck(boolean ischeck) {
		getPreferences().putBoolean("downloadcheck", ischeck);
	}

	/**
	 * Defaults to true; DownloadHelper treats true as refusing downloads over non-Wi-Fi networks.
	 */
	public static boolean isDownloadCheck() {
		return getPreferences().getBoolean("downloadcheck", true);
	}

	public static void setDownloadUrlCheck(boolean ischeck) {
		getPreferences().putBoolean("downloadUrlCheck", ischeck);
	}

	/**
	 * When true, DownloadUrls.buildMediaUrl builds from the secondary address set instead of the
	 * primary one.
	 */
	public static boolean isDownloadUrlCheck() {
		return getPreferences().getBoolean("downloadUrlCheck", false);
	}

	/**
	 * With no stored value, the default is "1" on CPUs reporting HD video support and "0"
	 * otherwise. DownloadHelper.getMediaType marks an item finished when this is "1".
	 */
	public static String getDownloadVideoType() {
		return getPreferences().getString("download_video_type",
				CPUUtils.isHDVideoSupport() ? "1" : "0");
	}

	public static void setDownloadVideoType(String videoType) {
		getPreferences().putString("download_video_type", videoType);
	}

	public static int getDownloadMediaCheck() {
		return getPreferences().getInt("downloadmediacheck", 0);
	}

	public static void setDownloadMediaCheck(int ischeck) {
		getPreferences().putInt("downloadmediacheck", ischeck);
	}

	public static void setDownloadThreadCheck(boolean ischeck) {
		getPreferences().putBoolean("downloadthreadcheck", ischeck);
	}

	public static boolean isDownloadThreadCheck() {
		return getPreferences().getBoolean("downloadthreadcheck", false);
	}

	public static void setDownloadIsNew(boolean isnew) {
		getPreferences().putBoolean("downloadIsNew", isnew);
	}

	public static boolean isDownloadIsNew() {
		return getPreferences().getBoolean("downloadIsNew", true);
	}

}
