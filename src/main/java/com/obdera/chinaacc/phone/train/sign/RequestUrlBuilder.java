/*
 * Builds signed GET URLs for two question endpoints. Each method fills a fresh HashMap with fixed
 * flags, the current user id, the question's ids, a millisecond timestamp and a target address. It
 * then signs the map with DefaultSigner and appends the query string to the question's base URL.
 * Timestamp and sx id come from the clock, so calls made in different milliseconds give different
 * URLs.
 */
package com.obdera.chinaacc.phone.train.sign;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.frame.crypto.Md5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestUrlBuilder {

	public static String buildSaveResultUrl(final QuestionDetail detail) {
		String user_code = UserSession.getUid();
		BaseSigner signer = new DefaultSigner();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("appKey", "YOUR_APP_KEY");
		data.put("userCode", user_code);

		// This one value is sent as both examID and sxID.
		String sxid = generateSxId(user_code, detail.getExamId());

		data.put("examID", sxid);
		data.put("questionID", detail.getQuestionId());

		data.put("moduleID", detail.getModuleId());
		data.put("paperID", detail.getPaperId());
		data.put("sxID", sxid);

		data.put("watchRightAnswer", 0);
		data.put("writeOneTime", 3);
		// The key contains Adress, so BaseSigner URL-encodes this value, while the other values go
		// out unencoded.
		String aimAdress = "http://member.example/qzservice/spring/api/saveResult/"
				+ user_code + "/" + detail.getExamId();
		data.put("aimAdress", aimAdress);
		data.put("isMobile", 1);
		data.put("isApp", 1);
		// The empty value still enters the signature input as the bare key text classID.
		data.put("classID", "");
		long time = new Date().getTime();
		data.put("timestamp", time);
		String signString = signer.sign(data);

		return detail.getBaseUrl() + signString;
	}

	public static String buildSingleQuestionUrl(QuestionDetail detail) {
		String user_code = UserSession.getUid();
		BaseSigner signer = new DefaultSigner();
		Map<String, Object> data = new HashMap<String, Object>();
		String sxId = generateSxId(user_code, detail.getExamId());
		data.put("action", "api");
		data.put("start", "single_question");
		data.put("appKey", "YOUR_APP_KEY");
		data.put("timestamp", new Date().getTime());
		data.put("operationId", detail.getOperationId());
		data.put("sxid", sxId);
		// This empty entry enters the signature input as the bare text sign. putSign then
		// overwrites it, so the query carries the computed value.
		data.put("sign", "");
		data.put("operationId", detail.getOperationId());
		data.put("watchRightAnswer", 1);

		String aimAdress = "http://member.example/qzservice/spring/api/saveResult/"
				+ user_code + "/" + detail.getExamId();
		data.put("aimAdress", aimAdress);
		String signString = signer.sign(data);
		return detail.getBaseUrl() + signString;
	}

	private static String generateSxId(String user_code, int examId) {
		// The hash input joins the user id, exam id and current millis, e.g. u1, 7 and 1000 give
		// the text u171000.
		return Md5Util.md5Utf8(user_code + examId + new Date().getTime());
	}
}
