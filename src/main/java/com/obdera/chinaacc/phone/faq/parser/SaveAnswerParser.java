/*
 * Reads the gold reward from the response to saving an answer; it returns 0 for any code other
 * than "1" and on parse errors.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.frame.log.LogUtil;

import org.json.JSONObject;

public class SaveAnswerParser extends BaseParser<Integer> {

	private Context context;

	public SaveAnswerParser(Context context) {
		super();
		this.context = context;
	}

	public Integer parse(String json) {
		int gold = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			if ("1".equals(code)) {
				// optInt also yields 0 when gold is missing or not numeric.
				gold = jsonObject.optInt("gold");
			}
		} catch (Exception e) {
			LogUtil.info("SaveAnswerParser", "json解析异常");
		}
		return gold;
	}
}
