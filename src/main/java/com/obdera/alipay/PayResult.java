package com.obdera.alipay;

/**
 * The answer of PayTask.pay, "resultStatus={9000};memo={...};result={...}": its status code.
 */
public class PayResult {
	public String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}
}
