/*
 * Stores longitude and latitude as strings in the private "analysis" shared-preferences file
 * through one lazily created instance, and joins them back into a single "lon,lat" string.
 */
package com.obdera.analysis.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 描述：配置文件类 <br>
 * 
 */
public class LocationPrefs {
	private SharedPreferences prefs;
	private static LocationPrefs instance = null;
	public static boolean initialized = false;

	private LocationPrefs(Context context) {
		prefs = context.getSharedPreferences("analysis", Context.MODE_PRIVATE);
	}

	/**
	 * The first call's context opens the preferences file; later calls return that same instance
	 * and ignore their argument.
	 */
	public static LocationPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new LocationPrefs(context);
		}
		return instance;
	}

	/**
	 * 经度
	 * 
	 * @param lon
	 */
	public void setLongitude(String lon) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Longitude", lon);
		editor.commit();
	}

	/**
	 * 纬度
	 * 
	 * @param lat
	 */
	public void setLatitude(String lat) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Latitude", lat);
		editor.commit();
	}

	/**
	 * 
	 * 返回 "经度,纬度"，未保存时为 "0"
	 * 
	 */
	public String getLocation() {
		String lon;
		String lat;
		String location;
		// Each coordinate falls back to "0" on its own, so with nothing saved the result is "0,0",
		// and a saved longitude "116.3" with no latitude gives "116.3,0".
		lon = prefs.getString("Longitude", "0");
		lat = prefs.getString("Latitude", "0");
		location = lon + "," + lat;
		return location;
	}

}
