/*
 * Loads and submits FAQ data for an activity in two ways. Local DAO reads run off the main thread
 * and post a Message to the caller's Handler. Network calls are Volley requests added to the
 * application queue, and they report back through callbacks that must be set beforehand. Most
 * listeners call their callback without a null check; loadFreeCount is the exception. The
 * free-count, voice-support and FAQ-enabled calls share stringCallback, so each result goes to
 * whichever callback is set when its response arrives.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.faq.entity.ChapterInfo;
import com.obdera.chinaacc.phone.faq.entity.ChapterInput;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqCategory;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.image.PoolManager;
import com.obdera.chinaacc.phone.faq.task.FaqDetailRequest;
import com.obdera.chinaacc.phone.faq.task.FaqListRequest;
import com.obdera.chinaacc.phone.faq.task.MyCourseRequest;
import com.obdera.chinaacc.phone.faq.task.SubmitService;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 问答相关数据的加载与提交
 */
public class ChapterSelector {
	/**
	 * Passed as the queue tag for the free-count and question-list requests only.
	 */
	private static final String logTag = BaseActivity.class.getSimpleName();
	private Activity activity;
	/**
	 * The callback fields are read when a response arrives, not when the request is made, so
	 * replacing one redirects any pending result.
	 */
	private ResultCallback<Map<String, Object>> mapCallback;
	private ResultCallback<String> stringCallback;
	private ResultCallback<ChapterInfo> chapterCallback;
	private ListCallback listCallback;
	/**
	 * Builds the URLs for most calls. loadChapterInfo and checkFaqEnabled create their own
	 * FaqRequest instead.
	 */
	private FaqRequest request;

	public void setStringCallback(ResultCallback<String> stringCallback) {
		this.stringCallback = stringCallback;
	}

	public void setMapCallback(ResultCallback<Map<String, Object>> mapCallback) {
		this.mapCallback = mapCallback;
	}

	public void setChapterCallback(
			ResultCallback<ChapterInfo> chapterCallback) {
		this.chapterCallback = chapterCallback;
	}

	public ChapterSelector(Activity activity) {
		this.activity = activity;
		request = new FaqRequest();
	}

	/**
	 * 加载课程视频列表
	 */
	@SuppressWarnings("unchecked")
	public void loadVideoList(final Handler handler, final String courseId) {

		// Runs the DAO read on the shared pool. The handler gets what=50 with the list in obj, or
		// what=60 with no obj when the list is null or empty.
		PoolManager.getDefaultPool().execute(new Runnable() {

			@Override
			public void run() {
				List<Video> videoList = CourseDao.listCourses(courseId);
				Message msg = new Message();
				if (videoList != null && videoList.size() > 0) {
					msg.what = 50;
					msg.obj = videoList;
				} else {
					msg.what = 60;
				}
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * 加载章节问题
	 */
	public void loadChapterQuestions(final Handler handler,
			final int categoryID, final int index, final String courseId) {
		PoolManager.getDefaultPool().execute(new Runnable() {

			@Override
			public void run() {
				// The int arguments become strings by concatenation, so a categoryID of 3 is
				// passed as "3".
				List<ChapterQuestion> questions = FaqDao.loadTopics(
						courseId, categoryID + "", index + "");
				Message msg = new Message();
				// The handler gets what=10 with the questions, or what=20 when none are found.
				if (questions != null && questions.size() > 0) {
					msg.what = 10;
					msg.obj = questions;
				} else {
					msg.what = 20;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 加载专业
	 */
	public void loadMajors(final Handler handler) {
		// Uses a plain new Thread rather than the pool. The handler gets what=1101 with the
		// subjects, or what=1102 when there are none.
		new Thread() {
			@Override
			public void run() {
				List<Subject> subjects = MajorDao.listMajors();
				Message msg = new Message();
				if (subjects != null && subjects.size() > 0) {
					msg.what = 1101;
					msg.obj = subjects;
				} else {
					msg.what = 1102;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 在后台更新本地问题记录
	 */
	public void removeSubmittedQuestion(final FaqQuestion question,
			final String courseId) {
		new Thread() {
			@Override
			public void run() {
				// The row is matched by course id and the question's creation time. Nothing is
				// reported back when the deletion finishes.
				FaqDao.deleteSubmittedQuestion(courseId,
						question.getCreateTime(), "2", "3");
			}
		}.start();
	}

	/**
	 * 加载我的课程
	 */
	public void loadMyCourses() {
		String url = request.getSubjectInfo(activity);
		// mapCallback must be set first. The response map is forwarded unchanged.
		MyCourseRequest req = new MyCourseRequest(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mapCallback.onFailure();
					}
				}, new Response.Listener<Map<String, Object>>() {
					@Override
					public void onResponse(Map<String, Object> map) {
						mapCallback.onSuccess(map);
					}
				});
		BaseApplication.getInstance().addRequest(req);
	}

	/**
	 * 加载当前科目咨询条数
	 */
	public void loadFreeCount(final String courseId) {
		String url = request.getFreeCountUrl(courseId);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				url, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject object) {
						// A JSON error is only printed, so the callback then gets neither success
						// nor failure.
						try {
							String code = object.getString("code");
							// With code "1", faqCnt is cached per course as a string before being
							// reported, so a faqCnt of 5 is stored and delivered as "5". Any other
							// code reports failure.
							if ("1".equals(code)) {
								int faqCnt = object.getInt("faqCnt");
								String freeTimes = faqCnt + "";
								AppPreferences.getInstance().setFreeTimes(
										courseId, freeTimes);
								if (stringCallback != null) {
									stringCallback.onSuccess(freeTimes);
								}
							} else {
								if (stringCallback != null) {
									stringCallback.onFailure();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (stringCallback != null) {
							stringCallback.onFailure();
						}
					}
				});
		BaseApplication.getInstance().addRequest(req, logTag);
	}

	/**
	 * 加载问题列表
	 */
	public void loadQuestionList(List<ChapterQuestion> chapters,
			boolean isRefresh, int pagerIndex, String lastQuestionID,
			final String courseId, final String boardId) {
		// boardId is not part of the URL. It is handed back to listCallback with the results so
		// the caller knows which board the list belongs to.
		String url = request.getCourseQuestionListUrl(courseId,
				chapters, isRefresh, pagerIndex, lastQuestionID);
		FaqListRequest req = new FaqListRequest(url,
				new Response.Listener<List<ChapterQuestion>>() {
					@Override
					public void onResponse(List<ChapterQuestion> questions) {
						listCallback.onSuccess(questions, boardId);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listCallback.onFailure();
					}
				}, activity);
		BaseApplication.getInstance().addRequest(req, logTag);
	}

	public interface ListCallback {
		public void onSuccess(List<ChapterQuestion> questions, String boardId);

		public void onFailure();
	}

	public void setListCallback(ListCallback listCallback) {
		this.listCallback = listCallback;
	}

	/**
	 * 启动提交问题服务
	 */
	public void startSubmitService(FaqQuestion question,
			HashMap<String, String> params, String courseId,
			ChapterInput input, int num) {
		// SubmitService has to read the same extra keys. The course id travels under "code" and
		// num under "type".
		Intent intent = new Intent(activity, SubmitService.class);
		intent.putExtra("params", params);
		intent.putExtra("question", question);
		intent.putExtra("chapter", input);
		intent.putExtra("type", num);
		intent.putExtra("code", courseId);
		activity.startService(intent);
	}

	/**
	 * 查询是否支持语音
	 */
	public void checkVoiceSupport(final String boardId) {
		// Success requires code "1" and a non-empty resultValue.isVoice. That value is passed on
		// as is.
		String url = request.getSupportVoiceUrl();
		PostStringRequest postRequest = new PostStringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String data) {
						try {
							JSONObject object = new JSONObject(data);
							String code = object.getString("code");

							if ("1".equals(code)) {
								String isVoice = object.getJSONObject(
										"resultValue").getString("isVoice");
								if (isVoice != null && !"".equals(isVoice)) {
									stringCallback.onSuccess(isVoice);
								} else {
									stringCallback.onFailure();
								}
							} else {
								stringCallback.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stringCallback.onFailure();
					}
				});
		// The parameters are put into the map returned by postRequest.getParams(); this only works if that
		// map is the one the request sends.
		try {
			String key = AppPreferences.getInstance().getSignKey();
			String systemName = DeviceInfo.getVersionName(activity);
			String time = DateUtil.formatDateTime(new Date());
			// 得到pKey
			Properties properties = ConfigManager.getInstance().getProperties();
			Map<String, String> params = postRequest.getParams();
			String platformSource = "1";
			// The signature is the MD5 of boardId, the literal "1" (the same value sent as
			// platformSource), the app version name, the formatted time, the PERSONAL_KEY3
			// property and the stored sign key, concatenated in that order. The time and version
			// used here are the same values sent as "time" and "version", so both sides hash
			// identical inputs.
			String pKey = Md5Util.md5Utf8(boardId + "1" + systemName + time
					+ properties.getProperty("PERSONAL_KEY3") + key);
			params.put("boardID", boardId);
			params.put("ltime", AppPreferences.getInstance().getLtime());
			params.put("pkey", pKey);
			params.put("platformSource", platformSource);
			params.put("time", time);
			params.put("version", systemName);
		} catch (AuthFailureError e) {
			e.printStackTrace();
			stringCallback.onFailure();
		}
		BaseApplication.getInstance().addRequest(postRequest);
	}

	/**
	 * 加载章节信息
	 */
	public void loadChapterInfo(FaqCategory category) {
		FaqRequest request = new FaqRequest();
		// The category and list ids are turned into strings for the URL, and the final URL is
		// logged before the request is queued.
		String url = request.getChapterUrl(category.getCategoryId() + "",
				category.getListId() + "");
		LogUtil.info(logTag, "ChapterApiUrl : " + url);
		FaqDetailRequest req = new FaqDetailRequest(url,
				new Response.Listener<ChapterInfo>() {

					@Override
					public void onResponse(ChapterInfo response) {
						chapterCallback.onSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						chapterCallback.onFailure();
					}
				}, activity);
		BaseApplication.getInstance().addRequest(req);
	}

	public void checkFaqEnabled(String courseId) {
		FaqRequest request = new FaqRequest();
		String url = request.getEnableFaqUrl(activity, courseId);
		StringRequest req = new StringRequest(
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					// With code "1", the raw supportStatus string is forwarded. Any other code
					// reports failure, and a parse error only prints its stack trace.
					if ("1".equals(code)) {
						String supportStatus = object
								.getString("supportStatus");
						stringCallback.onSuccess(supportStatus);
					} else {
						stringCallback.onFailure();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stringCallback.onFailure();
			}
		});
		BaseApplication.getInstance().addRequest(req);
	}

}
