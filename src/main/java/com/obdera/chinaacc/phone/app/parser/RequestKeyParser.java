/*
 * Caches the raw key response in a file and turns its JSON into ContentValues with code,
 * privateKey and longtime.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.profile2.FileCache;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import org.json.JSONObject;

/**
 * 获取密钥
 */

public class RequestKeyParser implements Module {
	/**
	 * The cache file name is "private_key" followed by FileCache.fileExtension; its directory is
	 * built from the same base name.
	 */
	public static String keyName = "private_key"
			+ FileCache.fileExtension;
	public static String baseKeyName = "private_key";

	@Override
	public Object parse(Context c, RequestData request, String rsp) {
		return parseRequestKey(c, request, rsp);
	}

	@Override
	public String getName() {
		return RequestType.REQUEST_KEY.name();
	}

	/**
	 * 缓存响应内容并解析密钥
	 */
	public ContentValues parseRequestKey(Context c, RequestData request, String rsp) {
		ContentValues values = null;
		if (!TextUtils.isEmpty(rsp)) {
			try {
				// The response is written before it is parsed, so even text that is not valid JSON
				// is cached.
				FileCache.writeFile(keyName, FileCache.getFilesDirPath()
						+ FileCache.getAppPath(baseKeyName), rsp);

				values = toContentValues(rsp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	/**
	 * Returns an empty map for empty or invalid input. For code "1" it holds code, privateKey and
	 * longtime; for any other parsed object it holds only code.
	 */
	public static ContentValues toContentValues(String value) {
		ContentValues map = new ContentValues();
		if (TextUtils.isEmpty(value)) {
			return map;
		}
		try {
			JSONObject jsonObject = new JSONObject(value);
			if ("1".equals(jsonObject.optString("code"))) {
				map.put("code", jsonObject.optString("code"));
				map.put("privateKey", jsonObject.optString("privateKey"));
				map.put("longtime", jsonObject.optString("longtime"));
			}
			map.put("code", jsonObject.optString("code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
