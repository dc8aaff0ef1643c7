/*
 * Converts JSON text into an instance of the given class with Gson. A syntax error is logged
 * through SdkLogger under the tag "Parser", and the caller gets null instead of an exception.
 */
package com.obdera.acc.classroom.sdk;

import com.obdera.acc.classroom.sdk.util.SdkLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * 解析json字符串工具类
 * 用法：
 * MonAreaInfo monAreaInfo = JsonParser.fromJson(result, MonAreaInfo.class);
 *
 */
public class JsonParser {
	
	public static <T> T fromJson(String json, Class<T> classOfT){
		T t =null;
		Gson gson = new Gson();
		try {
			t = gson.fromJson(json, classOfT);
		} catch (JsonSyntaxException e) {
			SdkLogger.error("Parser", e.toString());
		}
		return t;
	}

	public static <T> T fromJsonWithDateFormat(String json, Class<T> classOfT,
			String datePattern) {
		T t = null;
		// The pattern controls how JSON strings are parsed into Date fields.
		Gson gson = new GsonBuilder().setDateFormat(datePattern).create();
		try {
			t = gson.fromJson(json, classOfT);
		} catch (JsonSyntaxException e) {
			SdkLogger.error("Parser", e.toString());
			return t;
		}
		return t;
	}

}
