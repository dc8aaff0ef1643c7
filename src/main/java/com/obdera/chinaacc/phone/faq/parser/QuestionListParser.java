/*
 * Parses queList JSON into FaqQuestion objects, each with a FaqAnswer attached, and caches each
 * answer locally as it goes. A missing queList returns null, bad top-level JSON returns an empty
 * list, and an error partway returns the questions parsed so far.
 */
package com.obdera.chinaacc.phone.faq.parser;

import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.AnswerDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答答案
 */
public class QuestionListParser extends BaseParser<List<FaqQuestion>> {

	public QuestionListParser() {
		super();
	}

	public List<FaqQuestion> parse(String json) {
		List<FaqQuestion> result = new ArrayList<FaqQuestion>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray myQueArray = object.optJSONArray("queList");
			if (myQueArray == null) {
				result = null;
			} else {
				for (int i = 0; i < myQueArray.length(); i++) {
					FaqQuestion question = new FaqQuestion();
					// Every question gets an answer object, so an unanswered one carries empty
					// strings.
					FaqAnswer answer = new FaqAnswer();
					JSONObject myObj = myQueArray.optJSONObject(i);
					// These get calls throw on any missing field, which stops parsing of the rest
					// of the array.
					question.setIsAnswer(myObj.getInt("isAnswer"));
					question.setFaqId(myObj.getInt("faqID"));
					question.setBoardId(myObj.getString("boardID"));
					question.setUid(myObj.getString("uid"));
					question.setTitle(myObj.getString("title"));
					question.setCreateTime(myObj.getString("createTime"));
					question.setMajorId(myObj.getString("majorID"));
					question.setContent(myObj.getString("content"));
					question.setTopicId(myObj.getString("topicID"));
					question.setCategoryId(myObj.getString("categoryID"));
					question.setEssential(myObj.optString("essential"));
					answer.setAnswerContent(myObj.optString("answer"));
					answer.setAnswerTime(myObj.optString("answerTime"));
					answer.setAnswererName(myObj.optString("answererName"));
					question.setAnswer(answer);
					result.add(question);
					// saveAnswerFromQuestion inserts only when no answer is cached for this faqId,
					// so parsing the same list again does not overwrite stored answers.
					AnswerDao.saveAnswerFromQuestion(question);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
