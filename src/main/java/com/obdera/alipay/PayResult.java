/*
 * Splits a raw payment result on ';' and keeps the resultStatus, result and memo values. Each
 * field stays null when the input is empty or its part is missing or malformed.
 */
package com.obdera.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回的结果串 "resultStatus={9000};memo={...};result={...}"，拆成三项。
 */
public class PayResult {

	public String resultStatus;
	public String result;
	public String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus must be tested before result, because "resultStatus" also starts with
			// "result".
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	/**
	 * Takes the text between "key={" and the last '}'. For "memo={ok}" with key "memo" that gives
	 * "ok"; it gives null when the prefix is absent or no '}' follows it.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}
}
