/*
 * Fetches the questions of a course point test with a Volley request and posts the parsed list to
 * the handler under DoQuestionActivity.POINT_TEST_QUESTIONS. The request is signed with an MD5
 * pkey built the same way as other exam requests. parseQuestions maps each JSON question onto an
 * ExamPaper and its options onto AnswerItem objects, then casts each to S, so reads from the list
 * only succeed when S is ExamPaper or a supertype.
 */
package com.obdera.chinaacc.phone.exam.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTest;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointTestQuestionLoader<S> {
	private Context context;
	private Handler handler;

	public PointTestQuestionLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Message.obtain takes a pooled Message instead of allocating a new one.
	 */
	private void postMessage(Object object, int msgID) {
		Message msg = Message.obtain();
		msg.obj = object;
		msg.what = msgID;
		handler.sendMessage(msg);
	}

	/**
	 * 向服务器请求本次测验的试题，结果通过 handler 发送
	 */
	public void requestPointTestQuestions(PointTest pointTest,
			String isMobileClass) {

		// 平台来源，固定为1
		final String platformSource = "1";

		// 判断网络是否可用
		if (NetworkUtil.isNetworkAvailable(context)) {
			// Runs only with a network connection; without one, and also when the request fails,
			// no message is posted, so the receiver must not wait for one.
			String timeStamp = DateUtil.formatDateTime(new Date());
			String ltime = AppPreferences.getInstance().getLoginTime();
			String skey = AppPreferences.getInstance().getSessionKey();
			Properties properties = ConfigManager.getInstance().getProperties();

			// 请求参数表
			Map<String, String> requestParams = new HashMap<String, String>();
			String version = DeviceInfo.getVersionName(context);
			requestParams.put("testID", pointTest.getTestId());
			requestParams.put("pointOpenType", pointTest.getOpenType());
			// Signed order is testId, openType, literal "1", version, time, PERSONAL_KEY3, session
			// key; the literal matches platformSource and must change with it.
			String key = pointTest.getTestId() + pointTest.getOpenType() + "1"
					+ version + timeStamp
					+ ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")
					+ skey;
			String pkey = Md5Util.md5Utf8(key);
			requestParams.put("pkey", pkey);
			requestParams.put("ltime", ltime);
			requestParams.put("time", timeStamp);
			requestParams.put("isMobileClass", isMobileClass);
			requestParams.put("version", version);
			requestParams.put("platformSource", platformSource);
			// Random value only makes each URL unique; it is not signed.
			requestParams.put("random", String.valueOf(new Random().nextLong()));
			// Base host comes from the "examapi" property with a fixed path appended.
			String url = properties.getProperty("examapi")
					+ "/mapi/classroom/versionm/record/getQuestionByPointTestID";
			url = StringUtil.buildUrl(url, requestParams);
			LogUtil.debug("requestPointTestQuestion", url);
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// parseQuestions returns a list in every path, so a failed or empty
							// parse arrives as a message whose obj is null.
							ArrayList<S> questions = (ArrayList<S>) parseQuestions(response);
							if (questions != null && questions.size() > 0) {
								postMessage(questions, DoQuestionActivity.POINT_TEST_QUESTIONS);
							} else {
								postMessage(null, DoQuestionActivity.POINT_TEST_QUESTIONS);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Errors are only logged; no message reaches the handler in this case.
							try {
								LogUtil.debug(
										"url",
										volleyError.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			BaseApplication.getInstance().addRequest(request);

		}
	}

	/**
	 * 解析服务器返回的json数据，获得试题列表
	 * 
	 * @param result
	 *            字符串格式的返回数据
	 * @return 试题列表
	 */
	public List<S> parseQuestions(String result) {
		// Questions parsed before an exception are kept: a missing quesType or optionList stops
		// the loop and returns the partial list.
		List<S> questions = new ArrayList<S>();
		try {
			JSONObject resultObject = new JSONObject(result);
			int code = resultObject.optInt("code");
			// Any code other than 1, including a missing one read as 0, gives an empty list.
			if (code == 1) {
				JSONArray questionList = resultObject
						.getJSONArray("questionsList");
				int len = questionList.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						ExamPaper question = new ExamPaper();
						JSONObject object = questionList.getJSONObject(i);
						question.setPaperId(object.optString("questionID"));
						// The ExamPaper fields are reused for question data: parentID goes to
						// paperName, quesType to totalCount, content to subjectCode, rightAnswer
						// to sectionName and analysis to sectionName2.
						question.setPaperName(object.optString("parentID"));
						question.setTotalCount(object.getInt("quesType"));
						// quesViewType is stored in timeLimit and questionID in paperId.
						question.setTimeLimit(object.optString("quesViewType"));
						question.setSubjectCode(object.optString("content"));
						question
								.setSectionName(object.optString("rightAnswer"));
						question.setSectionName2(object.optString("analysis"));

						String answerTotal = object.optString("answerTotal");
						String answerRightTotal = object
								.optString("answerRightTotal");
						if (StringUtil.isNotEmpty(answerTotal)
								&& StringUtil.isNotEmpty(answerRightTotal)) {
							// A literal "null" count is treated as zero answers.
							if (answerTotal.equalsIgnoreCase("null")) {
								answerTotal = "0";
							}
							// The answer count is stored in lastDoneTime.
							question.setLastDoneTime(answerTotal);
							try {
								// With 3 right out of 4 answers this gives 0.75 times 100,
								// formatted as "75.00" with no percent sign; with 1 out of 200 it
								// gives 0.5, which "#.00" formats as ".50".
								double rightRate = ((double) (Integer
										.valueOf(answerRightTotal)) / 1.0)
										/ Integer.valueOf(answerTotal) * 100.0;
								DecimalFormat df = new DecimalFormat("#.00");
								String rightRateText = df.format(rightRate);
								question.setLastScore(rightRateText);
							} catch (NumberFormatException e) {
								question.setLastDoneTime("0");
								question.setLastScore("0.00%");
								LogUtil.error("PointTestExam", e.toString());
							}
						} else {
							question.setLastDoneTime("0");
							question.setLastScore("0.00%");
						}
						try {
							// score goes to chapterName as a float; if it fails, splitScore is
							// skipped too and the question is still added.
							question.setChapterName(Float.valueOf(object
									.optString("score")));
							question.setSplitScore(Float.valueOf(object
									.optString("splitScore")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONArray options = object.getJSONArray("optionList");
						int optLen = options.length();
						ArrayList<AnswerItem> answerItems = new ArrayList<AnswerItem>();
						for (int j = 0; j < optLen; j++) {
							AnswerItem answerItem = new AnswerItem();
							JSONObject option = options.getJSONObject(j);
							// quesOption goes to answer, sequence to score and quesValue to
							// analysis.
							answerItem.setAnswer(option.optString("quesOption"));
							answerItem.setScore(option.optInt("sequence"));
							answerItem
									.setAnalysis(option.optString("quesValue"));
							answerItems.add(answerItem);
						}
						question.setAnswerItems(answerItems);
						questions.add((S) question);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questions;
	}
}
