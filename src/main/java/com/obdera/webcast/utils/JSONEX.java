package com.obdera.webcast.utils;

import org.json.JSONObject;

/**
 * JSONObject 的补充：没有或不是整数的字段为 null
 */
public class JSONEX {
	public static Integer getInteger(JSONObject obj, String name) {
		if (obj == null || !obj.has(name) || obj.isNull(name)) {
			return null;
		}
		try {
			return obj.getInt(name);
		} catch (Exception e) {
			return null;
		}
	}
}
