/*
 * Gives a device id that stays fixed once chosen. It is cached in a static field and in shared
 * preferences, and only on first use is it read from ANDROID_ID.
 */
package com.obdera.frame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.config.CurrentSiteCode;

import java.util.UUID;

public class DeviceIdUtil {

	private static String deviceId;

	/**
	 * 设备id：ANDROID_ID，取不到时生成一个并保存，之后不变
	 */
	public static synchronized String getDeviceId(Context context) {
		if (deviceId == null) {
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("device_id", 0);
			deviceId = prefs.getString("device_id", null);
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A blank id, or that one fixed value, is replaced by a random UUID without
				// dashes, which is 32 hex characters.
				if (StringUtil.isBlank(deviceId) || "9774d56d682e549c".equals(deviceId)) {
					deviceId = UUID.randomUUID().toString().replace("-", "");
				}
				// commit writes synchronously, so the id is stored before it is returned.
				prefs.edit().putString("device_id", deviceId).commit();
			}
		}
		return deviceId;
	}

	/**
	 * 当前站点的站点代码（由所加载的配置文件得出）
	 */
	public static String getSiteCode(Context context) {
		return CurrentSiteCode.resolveSiteCode(ConfigManager.getInstance().getAccount());
	}
}
