package com.obdera.chinaacc.phone.faq.parser;

import com.obdera.chinaacc.phone.faq.entity.AnswerOption;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.faq.dao.QuestionDao;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqInfoNewParser {

	public FaqInfoNewParser() {
	}

	/**
	 * Returns null unless code is "1"; on success the question and each option are saved to the
	 * database.
	 */
	public QuestionDetail parseFaqInfoNew(String jsonString) {
		QuestionDetail faq = null;
		try {
			JSONObject root = new JSONObject(jsonString);
			String code = root.optString("code");

			LogUtil.info("faqInfoNew", code);
			if (!"1".equals(code)) {
				return faq;
			}

			faq = new QuestionDetail();

			// root下开始解析
			if (root.optString("biQuestionContent").equals("")) {
				faq.setBiQuestionContent("");
			} else {
				faq.setBiQuestionContent(root.getJSONObject("biQuestionContent")
						.optString("content"));
			}
			JSONObject objQues = root.getJSONObject("questionDetail");
			faq.setContent(objQues.optString("content"));
			faq.setQuesTypeId(objQues.optString("quesTypeID"));
			faq.setParentId(objQues.optString("parentId"));
			faq.setCorrectRate(objQues.optString("correctRate"));
			faq.setQuesViewType(objQues.optString("quesViewType"));
			faq.setQuestionId(objQues.optString("questionID"));
			faq.setScore(objQues.optString("score"));
			faq.setAnswer(objQues.optString("answer"));
			faq.setViewTypeName(objQues.optString("viewTypeName"));
			faq.setAnalysis(objQues.optString("analysis"));
			faq.setQuestionIdCnt(objQues.optString("questionIDCnt"));

			JSONArray optAry = root.optJSONArray("qzOptionList");
			List<AnswerOption> QuanNewOptionsList = new ArrayList<AnswerOption>();
			AnswerOption quesOption;
			// optAry is null when "qzOptionList" is absent, and the option list is then left
			// empty.
			if (optAry != null && optAry.length() > 0) {
				for (int i = 0; i < optAry.length(); i++) {
					quesOption = new AnswerOption();
					JSONObject optObj = optAry.getJSONObject(i);
					quesOption.setQuesOption(optObj.optString("quesOption"));
					quesOption.setQuesValue(optObj.optString("quesValue"));
					quesOption.setQuestionId(optObj.optString("questionID"));
					quesOption.setSequence(optObj.optInt("sequence"));
					// An option is marked selected when its quesOption text equals the answer
					// exactly.
					if (faq.getAnswer().equals(quesOption.getQuesOption())) {
						quesOption.setSelected(true);
					}
					QuestionDao.saveQuestionOption(quesOption);
					QuanNewOptionsList.add(quesOption);
				}
			}
			faq.setOptions(QuanNewOptionsList);
			QuestionDao.saveQuestion(faq);

		} catch (JSONException e) {
			// A JSONException after faq was created still returns that partly filled object, which
			// is not saved.
			e.printStackTrace();
		}
		return faq;

	}
}
