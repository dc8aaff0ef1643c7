/*
 * Requests the content tied to a scan and turns the reply into a ScanPaper holding three lists:
 * papers stored as ScanQuestion, questions as ScanQuestionAnalysis and points as ScanPoint.
 * sendRequest builds a GET request from configured URL parts, signs it with values from
 * UserSession and queues it. The listener reports the parsed paper, or an error code, through the
 * ScanCallback. The question and point entries built here carry the ids and board ids that
 * ScanFaqListRequest later sends.
 */
package com.obdera.chinaacc.phone.scan.request;

import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.request.PostStringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestion;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.AppInfo;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanResultRequest {

	/**
	 * When this is null, responses are still parsed but not reported.
	 */
	private ScanCallback callback;

	public ScanResultRequest(ScanCallback callback) {
		this.callback = callback;
	}

	/**
	 * 发送请求
	 */
	public void sendRequest() {
		// 拼接请求地址
		String baseUrl = ConfigManager.getInstance().getProperties().getProperty("examapi");
		String path = ConfigManager.getInstance().getProperties().getProperty("SCAN_REQUEST");
		String url = baseUrl + path;

		// 请求
		PostStringRequest request = new PostStringRequest(PostStringRequest.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						ScanPaper result = parseResult(response);
						if (null != callback) {
							Message msg = Message.obtain();
							// A null result covers a code other than 1 and any parse exception;
							// both become what -1, while transport errors become -2.
							if (null == result) {
								msg.what = -1;
							} else {
								msg.what = 0;
								msg.obj = result;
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
			// The map is filled in place before queuing. If getParams throws, the request is still
			// queued without these parameters.
			Map map = request.getParams();
			String time = DateUtil.formatDateTime(new Date());
			String pkey = null;
			// The two digests differ only in whether uid leads the string. Token, version code,
			// time and the configured key follow in that order in both.
			if (UserSession.isLoggedIn()) {
				pkey = Md5Util.md5Utf8(UserSession.getUid()+ UserSession.getToken() +UserSession.getVersionCode()+ time
						+ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
				map.put("uid", UserSession.getUid());
			} else {
				pkey = Md5Util.md5Utf8(UserSession.getToken()+UserSession.getVersionCode() + time
						+ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3")
				);
			}
			// The session token is sent as guid and the version code as pageid, the same values
			// that went into the digest.
			map.put("guid", UserSession.getToken());
			map.put("pageid",UserSession.getVersionCode()+"");
			map.put("platformSource", "1");
			map.put("time", time);
			map.put("version", AppInfo.getPackageInfo(BaseApplication.appContext).versionName);
			map.put("pkey", pkey);

			LogUtil.debug("ScanResultRequest", StringUtil.buildUrl(url, map));
		} catch (AuthFailureError e) {
			e.printStackTrace();
		}

		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/**
	 * Returns a paper only for code 1. Each of its three lists is always set, and is empty when
	 * the matching array is missing or holds no objects.
	 */
	private ScanPaper parseResult(String response) {
		ScanPaper scanPaper = null;
		List<ScanQuestionAnalysis> questionAnalyses = new ArrayList<ScanQuestionAnalysis>();
		List<ScanQuestion> questions = new ArrayList<ScanQuestion>();
		List<ScanPoint> points = new ArrayList<ScanPoint>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (1 == jsonObject.optInt("code")) {
				ScanPaper paper = new ScanPaper();

				// Header values are stored crosswise: page goes to total count, pageCount to page
				// index, scanningCount to page size and bookname to paper name.
				paper.setTotalCount(jsonObject.optInt("page"));
				paper.setPageIndex(jsonObject.optInt("pageCount"));
				paper.setPageSize(jsonObject.optInt("scanningCount"));
				paper.setPaperName(jsonObject.optString("bookname"));
				// The summary holds the session token in effect at parse time, not a value taken
				// from the reply.
				paper.setSummary(UserSession.getToken());
				//试卷信息json数组
				JSONArray paperArray = jsonObject.optJSONArray("paperList");
				if (null != paperArray) {
					for (int i = 0; i < paperArray.length(); i++) {
						JSONObject paperObject = paperArray.optJSONObject(i);
						if (null != paperObject) {
							// Each paperList entry's keys go to ScanQuestion setters with
							// different names, for example paperType to questionId and paperID to
							// score. Readers of these objects must follow this pairing rather than
							// the setter names.
							ScanQuestion question = new ScanQuestion();
							question.setQuestionId(paperObject.optInt("paperType"));
							question.setPaperId(paperObject.optInt("boardID"));
							question.setPaperName(paperObject.optString("createTime"));
							question.setScore(paperObject.optInt("paperID"));
							question.setAnswer(paperObject.optString("paperParam"));
							question.setSortIndex(paperObject.optInt("status"));
							question.setTitle(paperObject.optString("contestEndTime"));
							question.setDifficulty(paperObject.optInt("contestTimes"));
							// optBoolean yields false when iscontest is missing or cannot be read
							// as a boolean.
							question.setCollected(paperObject.optBoolean("iscontest"));
							question.setDoCount(paperObject.optInt("creator"));
							question.setAnalysis(paperObject.optString("contestTimeLimit"));
							question.setStudentAnswer(paperObject.optString("description"));
							question.setRemark(paperObject.optString("explainURL"));
							question.setCorrectCount(paperObject.optInt("paperViewCatID"));
							question.setWrongCount(paperObject.optInt("openStatus"));
							question.setImageUrl(paperObject.optString("paperViewName"));
							question.setThumbnail(paperObject.optString("contestStartTime"));

							questions.add(question);
						}
					}
				}
				paper.setQuestions(questions);

				//题目信息json数组
				JSONArray questionArray = jsonObject.optJSONArray("questionList");
				if (null != questionArray) {
					for (int i = 0; i < questionArray.length(); i++) {
						JSONObject questionObject = questionArray.optJSONObject(i);
						if (null != questionObject) {
							ScanQuestionAnalysis questionAnalysis = new ScanQuestionAnalysis();
							questionAnalysis.setQuestionName(questionObject.optString("content"));
							questionAnalysis.setQuestionId(questionObject.optInt("quesTypeID"));
							questionAnalysis.setQuestionNo(questionObject.optString("createTime"));
							questionAnalysis.setWrongCount(questionObject.optInt("quesviewtype"));
							questionAnalysis.setDifficulty(questionObject.optInt("status"));
							// The numeric questionID becomes a string title, so a missing id gives
							// "0". ScanFaqListRequest sends this title as questionID and sends the
							// right count, set from boardID below, as boardID.
							questionAnalysis.setQuestionTitle(String.valueOf(questionObject.optInt("questionID")));
							questionAnalysis.setScoreRate(questionObject.optInt("score"));
							questionAnalysis.setAnswer(questionObject.optString("answer"));
							questionAnalysis.setAnalysis(questionObject.optString("analysis"));
							questionAnalysis.setRightCount(questionObject.optInt("boardID"));

							questionAnalyses.add(questionAnalysis);
						}
					}
				}
				paper.setQuestionAnalyses(questionAnalyses);

				//考点信息集合
				JSONArray pointArray = jsonObject.optJSONArray("pointList");
				if (null != pointArray) {
					for (int i = 0; i < pointArray.length(); i++) {
						JSONObject pointObject = pointArray.optJSONObject(i);
						if (null != pointObject) {
							ScanPoint point = new ScanPoint();
							point.setPointName(pointObject.optString("pointName"));
							point.setBoardId(pointObject.optString("boardID"));
							point.setSubjectName(pointObject.optString("createTime"));
							point.setCourseId(pointObject.optInt("courseID"));
							point.setSortOrder(pointObject.optInt("faqCnt"));
							point.setPointLevel(pointObject.optInt("pointLevel"));
							// pointID and chapterID are read as integers and stored as strings, so
							// a missing value becomes "0". ScanFaqListRequest sends this point id
							// together with the string boardID.
							point.setPointId(String.valueOf(pointObject.optInt("pointID")));
							point.setQuestionCount(pointObject.optInt("ebookCnt"));
							point.setPointDescribe(String.valueOf(pointObject.optInt("chapterID")));
							point.setPointYear(pointObject.optInt("pointYear"));
							point.setTotalScore(pointObject.optInt("courseCnt"));

							points.add(point);
						}
					}
				}
				paper.setPoints(points);
				// Assigned last, so any exception above returns null rather than a half-filled
				// paper.
				scanPaper = paper;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("QuestionAnalysisRequest", e.toString());
		}

		return scanPaper;
	}

}
