/*
 * Keeps one "last updated" time per key in the private "cache_time" preferences, so callers can
 * decide whether cached data must be fetched again. init must run before any other call; until
 * then the preferences field is null. The many alias methods all lead to four operations:
 * saveCache records the current time, isExpired compares that time with a span in days,
 * removeCache drops one key, and clearAll drops every key. clearCache(Context) is separate from
 * these timestamps: it empties the app's disk cache directory.
 */
package com.obdera.frame.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 接口缓存的时间戳：saveCache(key)记下更新时间，isExpired(days, key)在没有记录或记录早于days天前时为true（需要重新请求）
 */
public class CacheUtils {

	/**
	 * One day in milliseconds, 86,400,000; the long literal makes days * DAY a long product, so
	 * large day counts do not overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static SharedPreferences preferences;

	public static void init(Context context) {
		// Taking the application context means no Activity is held by the static field.
		preferences = context.getApplicationContext().getSharedPreferences("cache_time", Context.MODE_PRIVATE);
	}

	public static void saveCache(String key) {
		// commit writes synchronously, so a later isExpired in another process or after a crash
		// sees the new time.
		preferences.edit().putLong(key, System.currentTimeMillis()).commit();
	}

	public static void setCacheKey(String key) {
		saveCache(key);
	}

	public static void markCacheUpdated(String key) {
		saveCache(key);
	}

	public static boolean isExpired(int days, String key) {
		long time = preferences.getLong(key, 0);
		// A stored 0 means no record, so it counts as expired. Example with days = 1: saved 25
		// hours ago gives 90,000,000 ms, which is at least 86,400,000, so it is expired; saved 2
		// hours ago it is not. With days = 0 the result is always true.
		return time == 0 || System.currentTimeMillis() - time >= days * DAY;
	}

	public static boolean isCacheValid(int days, String key) {
		return isExpired(days, key);
	}

	public static boolean isCacheExpired(int days, String key) {
		return isExpired(days, key);
	}

	public static boolean shouldFetch(int days, String key) {
		return isExpired(days, key);
	}

	public static void removeCache(String key) {
		// Removing the key makes the next isExpired read 0, which forces a fetch.
		preferences.edit().remove(key).commit();
	}

	public static void clearTimestamp(String key) {
		removeCache(key);
	}

	public static void clearCache(String key) {
		removeCache(key);
	}

	public static void remove(String key) {
		removeCache(key);
	}

	public static void clear(String key) {
		removeCache(key);
	}

	public static void clearFlag(String key) {
		removeCache(key);
	}

	public static void clearAll() {
		// Drops every key's timestamp, so every check expires.
		preferences.edit().clear().commit();
	}

	public static void clearAllCache() {
		clearAll();
	}

	public static void clearStaticCache() {
		clearAll();
	}

	/**
	 * 清除应用的磁盘缓存目录
	 */
	public static void clearCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				// Each top-level entry is deleted, but the cache directory itself is kept.
				deleteAll(file);
			}
		}
	}

	private static void deleteAll(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because File.delete fails on a non-empty directory.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
