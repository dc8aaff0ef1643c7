/*
 * Fetches a range of wrong or favourite questions from the exam API, stores each one locally, then
 * reports to the caller's Handler. loadQuestions picks one of three parameter sets (whole subject,
 * one point, or one course) and queues a Volley request. The response listener parses each item of
 * questionsList with parseQuestion and writes the question, its options and a per-user record.
 * Every failure path goes through fail, so success and failure share one message code and differ
 * only in arg1.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.remote.questions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.data.database.QuestionDao;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.newexam.util.QuestionTypeCheck;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 下载错题或收藏题（整个科目、一门课或一个知识点）存入本地库，完成后发 13 给 handler（arg1 为 101 时失败，obj 为提示）。
 * cmd 5/6 为错题，7/8 为收藏。
 */
public class QuestionListLoader {

	/**
	 * Source value that selects the whole-subject query; any other source falls back to the
	 * pointId or course query.
	 */
	private static final String BY_SUBJECT = "by_subjectid_reques_all";

	private Context context;
	private Handler handler;
	/**
	 * Command code passed to QuestionTypeCheck to choose the wrong-question or favourite type; it
	 * is also saved with every record.
	 */
	private int cmd;

	public QuestionListLoader(Context context, Handler handler, int cmd) {
		this.context = context;
		this.handler = handler;
		this.cmd = cmd;
	}

	/**
	 * fromRow and toRow go to the parameter builders unchanged as the requested row range. The
	 * whole-subject source ignores siteCourseId and pointId when building the request, but pointId
	 * is still saved with each record.
	 */
	public void loadQuestions(final String source, String siteCourseId, final String pointId, String fromRow,
			String toRow) {
		// errors decides the type sent to the server in every branch: "2" when true, "1"
		// otherwise.
		boolean errors = QuestionTypeCheck.isFirstGroupCode(cmd);
		ExamApiParams api = new ExamApiParams(context);
		Map<String, String> params;
		if (BY_SUBJECT.equals(source)) {
			params = api.buildPointParamsAltCourse(UserSession.getSubjectId(), errors ? "2" : "1", fromRow, toRow);
		} else if (pointId != null) {
			params = errors ? api.buildPointParams(siteCourseId, pointId, fromRow, toRow)
					: api.buildPointParamsAlt(siteCourseId, pointId, fromRow, toRow);
			// Here type is put into the returned map after it is built, while the whole-subject
			// builder receives it as an argument.
			params.put("type", errors ? "2" : "1");
		} else {
			// A null pointId outside the whole-subject source lands here and requests the whole
			// course range.
			params = api.buildSiteCourseRangeParamsAlt2(siteCourseId, fromRow, toRow);
			params.put("type", errors ? "2" : "1");
		}
		String url = StringUtil.buildUrl(ExamApiUrls.getApiUrl("examapi", "EXAM_GET_QUESTION_BY_EDUSUBJECTID"), params);
		BaseApplication.getInstance().addRequest(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray list = obj.optJSONArray("questionsList");
					// A code other than "1", a missing list and an empty list all end in the same
					// "no questions" failure text.
					if (!"1".equals(obj.optString("code")) || list == null || list.length() == 0) {
						fail("暂无题目信息");
						return;
					}
					// The subject id is stored only for whole-subject downloads; other sources
					// save null.
					String subjectId = BY_SUBJECT.equals(source) ? UserSession.getSubjectId() : null;
					// Each question is written as soon as it is parsed, so if a later item throws,
					// the earlier ones stay saved and the catch still reports failure.
					for (int i = 0; i < list.length(); i++) {
						ExamPaper question = parseQuestion(list.getJSONObject(i));
						ExamDbWriter.saveQuestion(question);
						for (AnswerItem option : question.getAnswerItems()) {
							ExamDbWriter.saveQuestionOption(option);
						}
						QuestionDao.saveQuestionRecord(UserSession.getUid(), question, pointId, cmd, subjectId);
					}
					// obtainMessage leaves arg1 at 0, which is what separates success from the 101
					// set by fail.
					Message msg = handler.obtainMessage(13);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					fail("题目加载失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fail("题目加载失败");
			}
		}));
	}

	/** questionsList 的一项：题目、答案、解析、分数和选项 */
	static ExamPaper parseQuestion(JSONObject item) throws Exception {
		// Missing keys fall back to the JSON defaults: an empty string for text, 0 for quesType,
		// "0" for parentID and 0 for both scores. Each key goes into the setter on its line, e.g.
		// rightAnswer into setSectionName and analysis into setSectionName2, so code that reads
		// stored questions must use the same pairing.
		ExamPaper question = new ExamPaper();
		question.setPaperId(item.optString("questionID"));
		question.setPaperName(item.optString("parentID", "0"));
		question.setTotalCount(item.optInt("quesType"));
		question.setTimeLimit(item.optString("quesViewType"));
		question.setSubjectCode(item.optString("content"));
		question.setSectionName(item.optString("rightAnswer"));
		question.setSectionName2(item.optString("analysis"));
		question.setChapterName((float) item.optDouble("score", 0));
		question.setAvgScore((float) item.optDouble("splitScore", 0));
		question.setTitle(item.optString("siteCourseID"));
		question.setCreatorName(item.optString("parentContent"));
		ArrayList<AnswerItem> options = new ArrayList<AnswerItem>();
		JSONArray array = item.optJSONArray("optionList");
		// A missing optionList gives an empty option list. A non-object entry makes getJSONObject
		// throw, which fails the whole load in the caller.
		for (int j = 0; array != null && j < array.length(); j++) {
			JSONObject optionJson = array.getJSONObject(j);
			AnswerItem option = new AnswerItem();
			option.setUserId(optionJson.optInt("questionID"));
			option.setAnswer(optionJson.optString("quesOption"));
			option.setScore(optionJson.optInt("sequence"));
			option.setAnalysis(optionJson.optString("quesValue"));
			options.add(option);
		}
		question.setAnswerItems(options);
		return question;
	}

	/**
	 * Called from the Volley listeners, which deliver on the main thread.
	 */
	private void fail(String text) {
		Message msg = handler.obtainMessage(13);
		msg.arg1 = 101;
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
