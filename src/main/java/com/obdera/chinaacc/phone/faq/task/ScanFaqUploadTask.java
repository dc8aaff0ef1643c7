/*
 * Posts a question raised from a scan to the FAQ service and reports the outcome to a ScanCallback
 * as an Android Message. The constructor fixes the content, type, topic flag and any card. upload
 * builds the URL from config, fills the POST parameters including an MD5 signature, and queues the
 * request on the application's Volley queue. A reply goes to parseResponse, which sets what to 0
 * with a ScanFaq, 1 with the server message, or -2 for unreadable JSON. A network error also gives
 * -2.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.content.Context;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanFaq;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表提问 title：如果是扫描巅峰卡还需要传卡的名字
 */

public class ScanFaqUploadTask {
	private String title;
	private String topicId;
	private ScanCallback handler;
	private String type;
	private ScanFaq faqContent;
	// 做题
	private ScanQuestionAnalysis questionInfo;
	// 知识点
	private ScanPoint pointInfo;
	// 巅峰卡
	private ScanPaper cardInfo;

	private boolean isTopic;
	private Context context;
	private String errorMsg;

	/**
	 * faqContent must be non-null, because upload always reads its content. With isTopic its topic
	 * id is captured here. title starts empty and takes the card's paper name only when cardInfo
	 * is given.
	 */
	public ScanFaqUploadTask(Context context, ScanFaq faqContent, String type,
			ScanQuestionAnalysis questionInfo, ScanPoint pointInfo,
			boolean isTopic, ScanCallback handler, ScanPaper cardInfo) {
		this.title = "";
		this.faqContent = faqContent;
		this.questionInfo = questionInfo;
		this.pointInfo = pointInfo;
		this.type = type;
		this.isTopic = isTopic;
		if (isTopic) {
			this.topicId = faqContent.getTopicId();
		}
		this.cardInfo = cardInfo;
		if (cardInfo != null) {
			this.title = cardInfo.getPaperName();
		}
		this.context = context;
		this.handler = handler;
	}

	public void upload() {
		String rootUrl = ConfigManager.getInstance().getProperties()
				.getProperty("faqapi");
		String url = rootUrl
				+ ConfigManager.getInstance().getProperties()
						.getProperty("SCAN_UPLOAD_FAQ");
		PostStringRequest request = new PostStringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.debug("ScanFaqUploadRequest", response);
						if (handler != null) {
							parseResponse(response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (handler != null) {
							Message msg = Message.obtain();
							msg.what = -2;
							handler.handleResult(msg);
						}
					}

				});
		try {
			Map<String, String> params = request.getParams();
			String md5Key = "";
			// The same string is hashed into pkey and sent as time, so both come from one instant.
			String date = DateUtil.formatDateTime(new Date());
			// 做题操作
			if ("3".equals(type)) {
				// With isTopic the request names the existing topic and no qpFlag is sent.
				// Otherwise qpFlag is 1 alongside questionID and 2 alongside pointID.
				if (isTopic) {
					md5Key = Md5Util.md5Utf8(UserSession.getUid()
							+ questionInfo.getRightCount() + date + "1"
							+ ConfigManager.getInstance().getValue("PERSONAL_KEY"));
					params.put("topicID", topicId);
				} else {
					md5Key = Md5Util.md5Utf8(UserSession.getUid()
							+ questionInfo.getQuestionTitle()
							+ questionInfo.getRightCount() + date + "1"
							+ ConfigManager.getInstance().getValue("PERSONAL_KEY"));
					params.put("questionID", questionInfo
							.getQuestionTitle() + "");
					params.put("qpFlag", "1");
				}
				params.put("boardID", questionInfo.getRightCount() + "");
			} else {
				// 提问知识点的
				if (isTopic) {
					md5Key = Md5Util.md5Utf8(UserSession.getUid()
							+ pointInfo.getBoardId() + date + "1"
							+ ConfigManager.getInstance().getValue("PERSONAL_KEY"));
					params.put("topicID", topicId);
				} else {

					md5Key = Md5Util.md5Utf8(UserSession.getUid()
							+ pointInfo.getBoardId() + date + "1"
							+ ConfigManager.getInstance().getValue("PERSONAL_KEY"));
					params.put("pointID", pointInfo.getPointId() + "");
					params.put("qpFlag", "2");
				}
				params.put("boardID", pointInfo.getBoardId() + "");
			}
			// pkey is the UTF-8 MD5 of these parts joined with no separator: the uid; then the
			// question title and right count (type "3") or the board id (other types); then the
			// date, the literal "1" and the PERSONAL_KEY value.
			params.put("pkey", md5Key);
			params.put("time", date);
			params.put("uid", UserSession.getUid());
			params.put("userName", UserSession.getCookie());
			params.put("content", faqContent.getContent());
			if ("3".equals(type)
					|| "4".equals(type)) {
				params.put("peakCardFlag", "1");
				// For example, title "X" becomes "X二维码扫描", an empty title becomes the suffix
				// alone, and a title already ending with it is sent as is, so the suffix never
				// doubles.
				if (StringUtil.isEmpty(title)
						|| !title.endsWith("二维码扫描")) {
					params.put("title", title + "二维码扫描");
				} else {
					params.put("title", title);
				}
				if (cardInfo != null) {
					// cardID is left out when the summary is empty or "0".
					if (!StringUtil.isEmpty(cardInfo.getSummary()) && !cardInfo.getSummary().equals("0")) {
						params.put("cardID", cardInfo.getSummary());
					}
					// The paging pair is added only for a nonzero page index. pageNum takes the
					// total count and totleNum the page index.
					if (!StringUtil.isEmpty(cardInfo.getPageIndex() + "")
							&& cardInfo.getPageIndex() != 0) {
						params.put("pageNum", cardInfo.getTotalCount() + "");
						params.put("totleNum", cardInfo.getPageIndex() + "");
					}
				}
			}
			params.put("platformSource", "1");
			params.put("version", DeviceInfo.getVersionName(context));
			LogUtil.debug("ScanFaqUploadRequest",
					StringUtil.joinParams(url, params));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Called only when handler is non-null, which upload's listener checks first.
	 */
	private ScanFaq parseResponse(String data) {
		ScanFaq result = new ScanFaq();
		Message msg = Message.obtain();
		try {
			JSONObject object = new JSONObject(data);
			String code = "";
			if (object != null) {
				code = object.optString("code");
				if ("1".equals(code)) {
					result.setTopicId(object.optString("topicID"));
					result.setFaqId(object.optString("faqID"));
					result.setCreateTime(object.optString("createTime"));
					msg.what = 0;
					msg.obj = result;
				} else {
					msg.what = 1;
					errorMsg = object.optString("msg");
					msg.obj = errorMsg;
				}
				handler.handleResult(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = -2;
			// On a JSON failure obj holds errorMsg. It is null unless an earlier reply to this
			// same task carried a server message.
			msg.obj = errorMsg;
			handler.handleResult(msg);
		}
		return result;
	}
}
