/*
 * Finds a last known location and formats it as "latitude,longitude". collect stores that string,
 * so getCollectedInfo returns an empty string until collect has run, and after a collect that
 * found nothing.
 */
package com.obdera.tracking.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 收集设备的位置信息（最近一次定位的 "纬度,经度"），录入统计记录的 latitude 列
 */
public class DeviceCollector {
	private Context context;
	private String collectedInfo = "";

	public DeviceCollector(Context context) {
		this.context = context;
	}

	public void collect() {
		collectedInfo = getLocationString();
	}

	public String getCollectedInfo() {
		return collectedInfo;
	}

	/** 最近一次定位，无定位或无权限时为空串 */
	public String getLocationString() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Providers are tried in the order getProviders returns them, and the first one
			// holding a fix wins, even if a later provider has a newer one.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLatitude() + "," + location.getLongitude();
				}
			}
		} catch (Exception e) {
			// A missing location permission or service ends up here, and the method falls through
			// to the empty string.
			LogUtils.error("DeviceCollector", e.toString());
		}
		return "";
	}
}
