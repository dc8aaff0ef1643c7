/*
 * Submits a question in the background and reports the outcome by broadcast. onHandleIntent reads
 * the question. Without images it calls submitAsync directly; with images it queues one
 * PicParamRequest per image, whose listener uploads that image on its own thread and passes
 * resultHandler along. The handler appends one img tag per usable reply and calls submitAsync once
 * the tag count reaches the image count. submitAsync uses a new thread to upload any voice file,
 * read chapter, code and params from the question's intent, and call submitQuestionData, which
 * posts the form, parses the reply, updates FaqDao and broadcasts.
 */
package com.obdera.chinaacc.phone.faq.task;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.image.HttpUploader;
import com.obdera.chinaacc.phone.faq.entity.ChapterInput;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.tracking.TrackingAgent;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交问题的服务
 */
@SuppressLint("HandlerLeak")
public class SubmitService extends IntentService {

	String content = "";

	/**
	 * Number of image replies that produced a usable tag. It is one field for all questions, and
	 * submitAsync resets it to 0 before each submission.
	 */
	private int uploadCount = 0;

	/**
	 * Holds only the latest PicParamRequest; each loop pass in uploadImages overwrites it.
	 */
	public PicParamRequest uploadRequest;


	/* 处理图片上传结果消息 */
	private Handler resultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what)
			{
				// A message with what 1998 carries the question in obj and the upload reply under
				// the bundle key "result". Tags are appended in the order replies arrive, which
				// need not match the image order.
				case 1998:
					uploadCount++;
					FaqQuestion question = (FaqQuestion) msg.obj;
					StringBuilder builder = new StringBuilder(
							question.getContent());
					Bundle bundle = msg.getData();
					String uploadReply = bundle.getString("result");
					// toImageTag returns null when the server reply cannot be used; that image is
					// then treated as a failed upload and not counted.
					String imageTag = toImageTag(uploadReply);
					if (imageTag == null) {
						uploadCount--;
						break;
					}
					builder.append(imageTag);

					question.setContent(
							builder.toString());
					int index = msg.arg1;
					// 全部都上传成功
					if (uploadCount == question.getImages()
							.size()) {
						submitAsync(question, DateUtil.formatDateTime(new Date()));
					}

					break;
				// Broadcasts failure type 258 and leaves uploadCount unchanged.
				case 1999:
					LogUtil.error("SubmitService", "提交失败");
					broadcastResult(258,"提交图片失败");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 构造方法
	 */
	public SubmitService() {
		super("SubmitService");
	}

	private Intent intent;

	/**
	 * Keyed by object identity, so two equal questions stay separate. It is synchronized because
	 * both onHandleIntent and submitAsync, which the handler also calls, use it.
	 */
	private final Map<FaqQuestion, Intent> questionIntents = Collections
			.synchronizedMap(new IdentityHashMap<FaqQuestion, Intent>());

	@Override
	protected void onHandleIntent(Intent intent) {
		// Kept so that submitAsync can read the chapter, code and params extras of a question
		// without images; a question with images keeps its own intent in questionIntents.
		this.intent = intent;
		intent.getIntExtra("type", 0);

		FaqQuestion question = (FaqQuestion) intent.getSerializableExtra("question");

		try {
			FaqRequest faqRequest = new FaqRequest();

			faqRequest.getPictureUrl();

            // This date is used to sign the voice upload on the no-image path; the image path
            // takes a fresh date in the handler instead.
            String date = faqRequest.getCurrentDate();

			List<String> images = question.getImages();
			// With images, submission is left to resultHandler, and the intent is saved under the
			// question so submitAsync can find its extras later.
			if (images != null && images.size() > 0) {
				questionIntents.put(question, intent);
				uploadImages(question, images);
			} else {
				submitAsync(question, date);
			}

		} catch (Exception e) {
			LogUtil.error("SubmitService", "Error=" + e.getMessage());
			// An exception whose message is exactly "net" broadcasts 259; any other broadcasts
			// 258. The question is then reset in either case.
			if ("net".equals(e.getMessage())) {
				broadcastResult(259,"");
			} else {
				broadcastResult(258,"提问失败，请检查网络");
			}

			resetQuestionState(question);
		}
	}

	/**
	 * 异步方式开始提交
	 */
	private void submitAsync(final FaqQuestion question, final String date) {
		uploadCount = 0;
		// Removing the entry both frees it and yields the question's own intent; a question
		// without images has none, so the last handled intent is used.
		Intent stored = questionIntents.remove(question);
		final Intent source = stored != null ? stored : intent;

		new Thread()
		{
			@Override
			public void run() {
				String url = "";
				String voice = question.getVoicePath();
				// An empty voice path, or the text "null", means there is no voice file.
				if (!StringUtil.isEmpty(voice) && !"null".equals(voice)) {
					try {
						FaqRequest faqRequest = new FaqRequest();
						url = faqRequest.getVoiceUrl();
						// If the voice upload fails, uploadVoice broadcasts 258 and returns, and
						// the form below is still posted, without a voice tag.
						uploadVoice(question, url, date, voice);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				ChapterInput chapter = (ChapterInput) source
						.getSerializableExtra("chapter");
				String code = source.getStringExtra("code");
				@SuppressWarnings("unchecked")
				HashMap<String, String> params = (HashMap<String, String>) source
						.getSerializableExtra("params");

				try {
					// A JSON error while reading the reply becomes a 258 broadcast.
					submitQuestionData(question, chapter, code, params);
				} catch (JSONException e) {
					e.printStackTrace();
					broadcastResult(258,"提问失败");
				}
			}
		}.start();

	}

	/**
	 * 处理提交操作
	 * 
	 * @throws JSONException
	 */
	@SuppressWarnings("unused")
	private void submitQuestionData(FaqQuestion question,
			ChapterInput chapter, String code, HashMap<String, String> params)
			throws JSONException {
		LogUtil.error("SubmitService", "开始提交题目信息");
		String result = null;

		// Params from the intent are posted as given, plus the content: the lecture endpoint is
		// used when Jy_url is set, the question endpoint otherwise. Without params, the code picks
		// the builder, and any code other than "1", "2", "" or null leaves result null, which is
		// reported as a failure below.
		if (params != null) {

			params.put("content", question.getContent());
			if (params.get("Jy_url") != null) {
				FaqRequest faqRequest = new FaqRequest();
				String url = faqRequest.getSaveLectureUrl();

				LogUtil.info("SubmitService", StringUtil.buildUrl(url, params));
				result = HttpUploader.postForm(url, params);
			} else {

				FaqRequest faqRequest = new FaqRequest();
				String url = faqRequest.getSaveQuestionUrl();

				LogUtil.info("SubmitService", StringUtil.buildUrl(url, params));
				result = HttpUploader.postForm(url, params);
			}
		} else {
			// A null or empty code is treated as code "1".
			if ("1".equals(code) || "".equals(code) || code == null) {
				params = new FaqRequest().buildQuestionParams(
						UserSession.getUid(),
						UserSession.getCookie(), question, chapter);

				FaqRequest faqRequest = new FaqRequest();
				String url = faqRequest.getSaveFaqUrl();

				LogUtil.info("SubmitService", StringUtil.buildUrl(url, params));

				result = HttpUploader.postForm(url, params);

			} else if ("2".equals(code)) {
				// Code "2" reads course and chapter IDs from chapter, so chapter must be present
				// here.
				params = new FaqRequest().buildFaqAskParams(UserSession.getUid(),
						UserSession.getCookie(), question,
						20, chapter.getCourseId(), chapter.getChapterId());

				params.put("title", question.getTitle());
				params.put("content", question.getContent());

				FaqRequest faqRequest = new FaqRequest();
				String url = faqRequest.getSaveQuestionUrl();

				LogUtil.info("SubmitService", StringUtil.buildUrl(url, params));

				result = HttpUploader.postForm(url, params);

			} else if ("3".equals(code)) {
			}
		}

		LogUtil.info("SubmitService", "提交结果=" + result);

		// Either "-10101" or an empty reply is reported as a network failure.
		if ("-10101".equals(result) || StringUtil.isEmpty(result)) {
			broadcastResult(258,"提交失败，请检查网络");
		} else if (result != null) {
			JSONObject json = new JSONObject(result);
			String status = json.getString("code");

			// Code "1" means success; tracking is best effort, and its exceptions are swallowed.
			if (status != null && "1".equals(status)) {
				String widgetCode = question.getWidgetCode();
				if (StringUtil.isEmpty(widgetCode)) {
					widgetCode = "1";
				}
				if (chapter != null) {
					try {
						TrackingAgent.faqUserRecord(
								UserSession.getUid(), widgetCode,
								chapter.getChapterId(), chapter.getChapterName(), "",
								question.getCourseId(), question.getBoardId());
					} catch (Exception e) {
					}
				} else {
					try {
						TrackingAgent.faqUserRecord(
								UserSession.getUid(), widgetCode, "", "", "",
								question.getCourseId(), question.getBoardId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// When faqID is a JSON object, it holds createTime and faqID, plus topicID when it
				// has more than two keys. For example, an object with just createTime and faqID
				// gives parentID "". Otherwise these three fields are read from the top level.
				if (result.contains("\"faqID\":{\"")) {
					JSONObject object = json.getJSONObject("faqID");
					if (object.length() == 2) {
						params.put("createTime", object.getString("createTime"));
						params.put("questionID", object.getString("faqID"));
						params.put("parentID", "");
					} else {
						params.put("createTime", object.getString("createTime"));
						params.put("questionID", object.getString("faqID"));
						params.put("parentID", object.getString("topicID"));
					}
					if (!params.get("parentID").equals("")) {
						question.setParentId(params.get("parentID"));
					}

					// The local copy is deleted by its old create time before the question takes
					// the server's create time.
					FaqDao.deleteSubmittedQuestion(
							UserSession.getUid(), question.getCreateTime(), "2", "1");

					try {
						// A faqID that is not an integer stops processing here with a 258
						// broadcast, before the local sync.
						question.setQuestionId(Integer.parseInt(params.get("questionID")));

					} catch (Exception e) {
						broadcastResult(258,"返回FAQID为空，请与客服联系");
						return;
					}
					String answerId = question.getAnswerId();
					// The reply id falls back to "0" when no answer id is set, including the
					// literal text "null".
					if (answerId == null || "".equals(answerId) || "null".equals(answerId)) {
						question.setReplyId("0");
					} else {
						question.setReplyId(question.getAnswerId());
					}

					question.setSubmitStatus("1");
					question.setCreateTime(params.get("createTime"));
					question.setUserId(
							UserSession.getUid());

					// Saves the question with submit status "1" and the server ids, then
					// broadcasts 257 with the new faqID.
					FaqDao.syncQuestion(null, question, "2");

					broadcastResult(257, object.getString("faqID"));
				} else {
					// getString throws when any of these top-level fields is missing; submitAsync
					// catches that and broadcasts 258.
					params.put("createTime", json.getString("createTime"));
					params.put("questionID", json.getString("faqID"));
					params.put("parentID", json.getString("topicID"));
					question.setParentId(params.get("parentID"));

					FaqDao.deleteSubmittedQuestion(
							UserSession.getUid(), question.getCreateTime(), "2", "1");

					question.setCreateTime(params.get("createTime"));
					try {
						question.setQuestionId(Integer.parseInt(params.get("questionID")));
					} catch (Exception e) {
						broadcastResult(258,"返回FAQID为空，请与客服联系");
						return;
					}

					question.setSubmitStatus("1");
					question.setNote("");

					String answerId = question.getAnswerId();
					if (answerId == null || "".equals(answerId) || "null".equals(answerId)) {
						question.setReplyId("0");
					} else {
						question.setReplyId(question.getAnswerId());
					}
					question.setUserId(
							UserSession.getUid());

					FaqDao.syncQuestion(null, question, "2");

					broadcastResult(257, json.getString("faqID"));
				}
			} else if ("0".equals(status)) {
				// Code "0" is reported as 260 with the server's msg; any other code as 258.
				broadcastResult(260,json.optString("msg"));
			} else {
				broadcastResult(258,json.optString("msg"));
			}

		} else {
			LogUtil.info("SubmitService", "提交结果=" + result);
			broadcastResult(258,"提交失败" + result);
		}
	}

	private void uploadVoice(FaqQuestion question, String url,
			String date, String voicePath) throws JSONException {
		LogUtil.error("SubmitService", "开始提交语音");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("origin", "MEDIA");
		params.put("time", date);
		// securecode is md5Partial, with length 16, of a fixed prefix followed by the date, so the
		// time field and the code must use the same date string.
		String code = "MEDIA_SECRET_PLACEHOLDER" + date;
		params.put("securecode",
						Md5Util.md5Partial(code, 16));
		String uploadReply = HttpUploader.uploadAudio(url, params, voicePath);

		LogUtil.error("SubmitService", "voiceUrl=" + uploadReply);

		// A reply is usable only if it contains a "result" key; anything else broadcasts 258 and
		// leaves the content unchanged.
		if (StringUtil.isEmpty(uploadReply) || "null".equals(uploadReply) || !uploadReply.contains("\"result\"")) {
			broadcastResult(258,"上传语音失败");
			return;
		}

		JSONObject json = new JSONObject(uploadReply);
		String result = json.getString("result");
		StringBuilder builder = new StringBuilder(question.getContent());
		// The voice reference is appended to the content inside cdel_voice tags.
		builder.append("<cdel_voice>").append(result).append("</cdel_voice>");

		question.setContent(builder.toString());
	}

	private void uploadImages(FaqQuestion question,
			List<String> images) {
		LogUtil.error("SubmitService", "开始提交图片");
		// One PicParamRequest is queued per image, all at once; each fetches fresh parameters
		// before its image is uploaded.
		for (int i = 0; i < images.size(); i++) {
			final String path = images.get(i);
			final int index = i;
			final FaqQuestion faqQuestion = question;
			uploadRequest = new PicParamRequest(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed parameter request fails that image, as a failed upload does.
					LogUtil.error("SubmitService", error.toString());
					broadcastResult(258,"提交图片失败");
				}
			},
					new Response.Listener<Map<String, String>>() {
						@Override
						public void onResponse(final Map<String, String> response) {
							try {
								new Thread() {
									@Override
									public void run() {
										// Runs off the main thread and is given resultHandler so
										// the upload outcome can be posted back to the service.
										HttpUploader.uploadImage(faqQuestion,
												index, resultHandler, response, path);
									}
								}.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			BaseApplication.getInstance().addRequest(uploadRequest);
		}
	}

	/**
	 * 广播提交结果
	 */
	private void broadcastResult(int type, String msg) {
		// Receivers match on this action and read the type and msg extras.
		Intent intent = new Intent("com.obdera.faq.submit");
		intent.putExtra("type", type);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	/**
	 * 生成图片标签
	 */
	public String toImageTag(String json) {
		String imageTag = null;
		try {
			// The reply must be a JSON array whose first object has a non-empty url; for example,
			// [{"url":"u"}] gives <img src="u"/>. An empty array makes getJSONObject throw, so the
			// method broadcasts 258 and returns null.
			JSONArray jsonArray = new JSONArray(json);
			JSONObject firstItem = null;
			if (jsonArray != null) {
				firstItem = jsonArray.getJSONObject(0);
			}
			// A missing url throws JSONException, which is caught below.
			String url = firstItem.getString("url");
			if (url != null && !StringUtil.isEmpty(url)) {
				imageTag = "<img src=\"" + url + "\"/>";
			} else {
				broadcastResult(258,"图片服务器返回数据异常");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			broadcastResult(258,"图片服务器返回数据异常");
		}
		return imageTag;
	}

	/**
	 * 重置问题状态，提交失败时调用
	 */
	private void resetQuestionState(FaqQuestion question) {
		// 重置状态信息
		question.setSubmitStatus("2");
		question.setAnswer(null);
		question.setAnswerCount(0);

		question.setDaily("0");
		question.setUserId(
				UserSession.getUid());
	}
}
