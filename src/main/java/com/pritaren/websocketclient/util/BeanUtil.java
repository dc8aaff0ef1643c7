/*
 * Converts JSON text into objects with one shared Gson, returning null instead of throwing on text
 * it cannot parse.
 */
package com.pritaren.websocketclient.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON文本与对象的转换
 */
public class BeanUtil {
	private static final Gson gson = new Gson();

	/** JSON文本转为对象，不能解析时为null */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		// JsonParseException also covers Gson's syntax exceptions, so malformed text returns null
		// rather than throwing.
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
