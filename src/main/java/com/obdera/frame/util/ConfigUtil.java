/*
 * Stores a single string under "value" in the private "config" preferences; each call overwrites
 * the previous value and commit writes it before returning.
 */
package com.obdera.frame.util;

import android.content.Context;

public class ConfigUtil {

	/**
	 * 保存配置值
	 */
	public static void setValue(String value, Context context) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("value", value).commit();
	}
}
