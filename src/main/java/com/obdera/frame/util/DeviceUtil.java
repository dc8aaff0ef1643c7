/*
 * Collects device details as display strings. The model and Android version come from Build,
 * memory from ActivityManager, CPU data from kernel files under /proc and /sys, and storage from
 * StatFs. Most read failures fall back to text such as "N/A" or "0GB" instead of an exception. No
 * state is kept between calls.
 */
package com.obdera.frame.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.obdera.frame.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

public class DeviceUtil {
	/**
	 * 获取设备型号 <br />
	 * Build.MODEL 一个被用户可见的参数包含了设备的型号名称。该名称由设备制造商设定，而且不可以被更改
	 * 
	 * @return model
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取Android SDK版本
	 * 
	 * @return String
	 */
	public static String getSdkVersion() {
		return android.os.Build.VERSION.SDK;
	}

	/**
	 * 获取Android 版本
	 * 
	 * @return String
	 */
	public static String getReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return datatime
	 */
	public static String getCurrentTime() {
		return DateUtil.formatDateTime(new Date());
	}

	/**
	 * 获取系统总内存
	 * 
	 * @return String
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static String getTotalMemory(Context context) {
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// MemoryInfo.totalMem requires API 16, hence the @TargetApi. Formatter turns the byte
		// count into a localized size string.
		return Formatter.formatFileSize(context, mi.totalMem);
	}

	/**
	 * 获取当前可用内存
	 * 
	 * @return String
	 */
	public static String getAvailableMemory(Context context) {
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);
	}

	/**
	 * 获取CPU当前频率
	 * 
	 * @return String
	 */
	public static String getCpuFrequency() {
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			LogUtil.e("DEVICEUTIL", e.getMessage());
		} catch (IOException e) {

			e.printStackTrace();
			LogUtil.e("DEVICEUTIL", e.getMessage());
		}

		double total;
		try {
			// Multiplying kHz by 0.001 gives MHz, so "1401600" becomes "1401.6MHz". If the file
			// could not be read, result is still "N/A", which fails to parse and is returned as it
			// is.
			total = Float.valueOf(result.trim()).floatValue() * 0.001;
		} catch (NumberFormatException e) {
			return result;
		}

		return String.valueOf((float) total) + "MHz";
	}

	/**
	 * 获取CPU名字
	 * 
	 * @return
	 */
	public static String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			// Only the first line of /proc/cpuinfo is read. It is split once at the first colon
			// and the whitespace after it, and the part after is returned. For example,
			// "Processor\t: ARMv7 rev 0" gives "ARMv7 rev 0".
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogUtil.e("DEVICEUTIL", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("DEVICEUTIL", e.getMessage());
		}
		return null;
	}

	/**
	 * 获取总存储空间
	 * 
	 * @return
	 */
	public static String getTotalStorage(String path) {
		String sdcard = null;
		if (StringUtil.isNotEmpty(path)) {
			// The given path is measured only when external storage is mounted, whichever path is
			// passed.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				StatFs statFs = new StatFs(path);
				float blockSize = statFs.getBlockSize();
				float blockCount = statFs.getBlockCount();
				// Block size times block count gives bytes, and dividing by 2^30 gives GB. For
				// example, 4096-byte blocks times 2,621,440 blocks gives "10.00GB". The pattern
				// "#.00" always keeps two decimals and drops a leading zero, so 0.5 becomes
				// ".50GB".
				float size = (blockSize * blockCount) / (1024 * 1024 * 1024);
				sdcard = new DecimalFormat("#.00").format(size) + "GB";
			} else {
				sdcard = "0GB";
			}
		} else {
			sdcard = "0GB";
		}
		return sdcard;
	}

	/**
	 * 获取可用存储空间
	 * 
	 * @return
	 */
	public static String getAvailableStorage(String path) {
		String sdcard = null;
		if (StringUtil.isNotEmpty(path)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				StatFs statFs = new StatFs(path);
				float blockSize = statFs.getBlockSize();
				// Counts only the blocks available to apps, which can be fewer than the free
				// blocks.
				float blockCount = statFs.getAvailableBlocks();
				float size = (blockSize * blockCount) / (1024 * 1024 * 1024);
				sdcard = new DecimalFormat("#.00").format(size) + "GB";
			} else {
				sdcard = "0GB";
			}
		} else {
			sdcard = "0GB";
		}
		return sdcard;
	}

	public static boolean isLargeScreen(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Keeps only the size bits of screenLayout. The size constants are ordered, so both large
		// and xlarge pass the comparison.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else {
			return false;
		}
	}
}
