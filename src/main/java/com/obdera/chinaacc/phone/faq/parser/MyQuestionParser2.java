/*
 * Turns the server's "my questions" JSON into ChapterQuestion objects. Only code "1" yields items;
 * any other code, a missing myQueList or bad JSON gives an empty list, and an exception partway
 * keeps the items already added. Each item is marked as submitted and owned by the current session
 * uid. When the user's subject preference is set, each item is also written locally through FaqDao
 * and its answer through AnswerDao.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.dao.AnswerDao;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuestionParser2 extends BaseParser<List<ChapterQuestion>> {

	/**
	 * The context argument is not kept.
	 */
	public MyQuestionParser2(Context context) {
		super();
	}

	public List<ChapterQuestion> parse(String json) {

		List<ChapterQuestion> result = new ArrayList<ChapterQuestion>();
		try {
			JSONObject object = new JSONObject(json);
			String code = object.optString("code");
			LogUtil.info("QuestionParser", code);
			if ("1".equals(code)) {
				object = new JSONObject(json);
				JSONArray myQueArray = object.optJSONArray("myQueList");
				if (myQueArray != null) {
					for (int i = 0; i < myQueArray.length(); i++) {
						ChapterQuestion myQuestion = new ChapterQuestion();
						JSONObject myObj = myQueArray.optJSONObject(i);

						myQuestion.setBoardId(myObj.optString("boardID"));
						myQuestion.setCreateTime(myObj.optString("createTime"));
						String essential = myObj.optString("essential");
						// optString gives "" for a missing key and can give the text "null" for a
						// JSON null, so both count as absent and become "0".
						if (essential == null || "".equals(essential) || "null".equals(essential)) {
							myQuestion.setEssential("0");
						} else {
							myQuestion.setEssential(myObj.optString("essential"));
						}
						myQuestion.setCategoryId(myObj.optString("categoryID"));

						String questionID = myObj.optString("questionID");
						if (questionID == null || "".equals(questionID) || "null".equals(questionID)) {
							myQuestion.setQuestionId("0");
						} else {
							myQuestion.setQuestionId(questionID);
						}
						myQuestion.setQuestionContext(myObj.optString("questionContext"));
						myQuestion.setMajorId(myObj.optString("majorID"));
						// getInt, unlike the opt calls, throws when faqID or isAnswer is missing
						// or not numeric, which ends parsing of the rest of the array.
						myQuestion.setFaqId(myObj.getInt("faqID"));
						myQuestion.setContent(myObj.optString("content"));
						myQuestion.setTitle(myObj.optString("title"));
						myQuestion.setSource(myObj.optString("source"));
						myQuestion.setTopicId(myObj.optString("topicID"));
						myQuestion.setBoardName(myObj.optString("boardName"));
						myQuestion.setQuestionFlag(myObj.optString("questionFlag"));
						myQuestion.setIsAnswer(myObj.getInt("isAnswer"));
						myQuestion.setFaqFloor(myObj.optString("faqfloor"));
						myQuestion.setFaqFlag(myObj.optString("faqFlag"));
						FaqAnswer answer = null;
						// Only answered questions (isAnswer 1) get a FaqAnswer, keyed by faqID so
						// AnswerDao stores it under the same id as the question.
						if (myQuestion.getIsAnswer() == 1) {
							answer = new FaqAnswer();
							answer.setQuestionId(myObj.getInt("faqID"));
							answer.setAnswerTime(myObj.optString("answerTime"));
							answer.setAnswerContent(myObj.optString("answer"));
							answer.setAnswererName(myObj.optString("answererName"));
							myQuestion.setAnswer(answer);
						} else {
							myQuestion.setAnswer(null);
						}
						// "1" marks the item as already submitted, and the server's question text
						// is copied into the local text field.
						myQuestion.setSubmitStatus("1");
						myQuestion.setLocalQuestionContext(myQuestion.getQuestionContext());
						myQuestion.setUserId(UserSession.getUid());
						result.add(myQuestion);
						// Checked for each item with the same uid. When set, the question goes to
						// FaqDao and the answer, if any, to saveAnswer, which replaces any answer
						// already cached for that faqID.
						boolean isSubject = AppPreferences.getInstance().isSubject(UserSession.getUid());
						if (isSubject) {
							// 插入到本地库中
							FaqDao.syncQuestion(myQuestion, null, "1");
							if (answer != null) {
								AnswerDao.saveAnswer(answer);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
