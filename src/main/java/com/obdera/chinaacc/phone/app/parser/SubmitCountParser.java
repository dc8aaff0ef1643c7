/*
 * Reads the submitTimes count from a paper-submit response, returning 0 unless code is "1" and the
 * count is present.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.frame.module.Module;
import com.obdera.frame.data.RequestData;

import org.json.JSONObject;

/**
 * 解析试卷提交次数
 */
public class SubmitCountParser implements Module {

	@Override
	public Object parse(Context c, RequestData request, String rsp) {
		return parseSubmitCount(c, request, rsp);
	}

	@Override
	public String getName() {
		return RequestType.PaperSubmitCnt.name();
	}

	public Integer parseSubmitCount(Context c, RequestData request, String rsp) {
		int submitCount = 0;

		if (!TextUtils.isEmpty(rsp)) {
			try {
				JSONObject json = new JSONObject(rsp);
				// getString throws when code is missing; the catch below then leaves the count at
				// 0.
				String code = json.getString("code");
				if ("1".equals(code) && json.has("submitTimes")) {
					submitCount = json.optInt("submitTimes");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Returned boxed from a primitive, so the result is never null.
		return submitCount;
	}

}
