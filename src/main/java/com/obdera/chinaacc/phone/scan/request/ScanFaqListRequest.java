/*
 * Loads a page of FAQ entries for either a question or a point, chosen by the type string, and
 * reports them to a ScanCallback as a Message. The constructor picks the endpoint and keeps the
 * matching model object. sendRequest signs and fills a POST request and queues it. The listener
 * parses the reply into the faqList and resultCode fields and then posts those fields, which are
 * the only state shared between parsing and reporting.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanFaq;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanFaqListRequest {

	/**
	 * "0" selects the question-based endpoint and "1" the point-based one. For any other value,
	 * neither the url nor either model object is set.
	 */
	public String type;
	private String url;
	private ScanPoint point;
	private ScanCallback callback;
	private ScanQuestionAnalysis question;
	/**
	 * Sent unchanged as parameters. For type "1" they are also included in the digest.
	 */
	private String startIndex, endIndex;

	private ArrayList<ScanFaq> faqList;
	private int resultCode;
	private Context context;

	public ScanFaqListRequest(Context context, String type, ScanQuestionAnalysis question, ScanPoint point,
			String startIndex, String endIndex, ScanCallback callback) {
		this.type = type;
		if ("0".equals(type)) {
			url = ConfigManager.getInstance().getProperties().getProperty("examapi")
					+ ConfigManager.getInstance().getProperties().getProperty("SCAN_QUESTION_FAQ_LIST");
			this.question = question;
		} else if ("1".equals(type)) {
			url = ConfigManager.getInstance().getProperties().getProperty("examapi")
					+ ConfigManager.getInstance().getProperties().getProperty("SCAN_POINT_FAQ_LIST");
			this.point = point;
		}

		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.context = context;
		this.callback = callback;
	}

	public void sendRequest() {
		// 1: POST
		PostStringRequest request = new PostStringRequest(PostStringRequest.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (null != callback) {
							Message msg = Message.obtain();
							// On success, obj carries the list and arg1 carries the server code (1
							// or 2). A parse failure is reported as what -1 and a transport
							// failure as -2.
							if (!parseFaqList(response)) {
								msg.what = -1;
							} else {
								msg.what = 0;
								msg.obj = faqList;
								msg.arg1 = resultCode;
							}
							callback.handleResult(msg);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (null != callback) {
							Message msg = Message.obtain();
							msg.what = -2;
							callback.handleResult(msg);
						}

					}
				});

		try {
			Map map = request.getParams();

			String time = DateUtil.formatDateTime(new Date());
			String pkey = null;
			if ("0".equals(type)) {
				// For type "0", the question's title string serves as the question id and its
				// right count as the board id. These are the values ScanResultRequest stores there
				// from questionID and boardID.
				pkey = Md5Util
						.md5Utf8("1"+question.getQuestionTitle() + time + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
				map.put("questionID", question.getQuestionTitle());
				map.put("boardID", question.getRightCount() + "");
			} else if ("1".equals(type)) {
				// Type "1" signs the point id and both page bounds, whereas type "0" signs neither
				// bound.
				pkey = Md5Util.md5Utf8(
						"1"+ point.getPointId() + startIndex + endIndex + time + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
				map.put("pointID", point.getPointId());
				map.put("boardID", point.getBoardId() + "");
			}

			map.put("startIndex", startIndex);
			map.put("endIndex", endIndex);
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("platformSource","1");
			map.put("version", DeviceInfo.getVersionName(context));
			// uid is added only for a logged-in user, and it is not part of either digest.
			if (UserSession.isLoggedIn()) {
				map.put("uid", UserSession.getUid());
			}

			LogUtil.debug("ScanFaqGetListRequest", StringUtil.buildUrl(url, map));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue().add(request);

	}

	/**
	 * 解析结果
	 */
	private boolean parseFaqList(String response) {
		// Returns true only when the code is "1" or "2" and an EssentialFaqList array is present.
		boolean parsed = false;
		try {
			JSONObject json = new JSONObject(response);
			String resultCodeStr = json.optString("code");
			try {
				// Stored for arg1. If the code is not a number, the field keeps its earlier value
				// (0 on a new object), and the string check below fails anyway.
				resultCode = Integer.parseInt(resultCodeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ("1".equals(resultCodeStr) || "2".equals(resultCodeStr)) {
				JSONArray array = json.optJSONArray("EssentialFaqList");
				if (null != array) {
					// An empty array still counts as parsed but leaves faqList as it was. For
					// example, code "2" with [] returns true, and on a first response the callback
					// gets a null obj.
					if (0 != array.length()) {
						faqList = new ArrayList<ScanFaq>();
						int length = array.length();
						for (int i = 0; i < length; i++) {
							// getJSONObject throws on an entry that is not an object, so the whole
							// parse then returns false.
							JSONObject jsonObject = array.getJSONObject(i);
							ScanFaq faq = new ScanFaq();
							faq.setFaqId(jsonObject.optString("faqID"));
							faq.setContent(jsonObject.optString("content"));
							faq.setTitle(jsonObject.optString("title"));
							faq.setCategoryId(jsonObject.optString("categoryID"));
							faq.setTopicId(jsonObject.optString("topicID"));
							faq.setBoardId(jsonObject.optString("boardID"));
							faq.setAnswer(jsonObject.optString("answer"));
							faq.setAnswerTime(jsonObject.optString("answerTime"));
							faq.setAnswererName(jsonObject.optString("answererName"));
							faq.setIsAnswer(jsonObject.optString("isAnswer"));
							faq.setUserName(jsonObject.optString("userName"));

							faqList.add(faq);
						}
					}

					parsed = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return parsed;
	}

}
