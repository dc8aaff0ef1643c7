/*
 * Parses a question-detail reply into a QuestionDetail with its answer options, and stores both
 * through QuestionDao. Each option is saved as it is read. The detail is saved last, after its
 * options are attached. A code other than "1" returns null and stores nothing.
 */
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

	public QuestionDetail parseFaqInfoNew(String jsonString) {
		// Stays null for a non-"1" code, or when the string is not a JSON object and the
		// constructor throws.
		QuestionDetail detail = null;
		try {
			JSONObject root = new JSONObject(jsonString);
			String code = root.optString("code");

			LogUtil.info("faqInfoNew", code);
			if (!"1".equals(code)) {
				return detail;
			}

			detail = new QuestionDetail();

			// root下开始解析
			if (root.optString("biQuestionContent").equals("")) {
				// Reached when biQuestionContent is absent or an empty string, since optString
				// gives "" in both cases.
				detail.setBiQuestionContent("");
			} else {
				// Any other value must be an object; otherwise getJSONObject throws, for example
				// on a plain string.
				detail.setBiQuestionContent(root.getJSONObject("biQuestionContent")
						.optString("content"));
			}
			// questionDetail is required. getJSONObject throws when it is absent or not an object,
			// and in that case nothing is saved.
			JSONObject questionDetail = root.getJSONObject("questionDetail");
			detail.setContent(questionDetail.optString("content"));
			detail.setQuesTypeId(questionDetail.optString("quesTypeID"));
			detail.setParentId(questionDetail.optString("parentId"));
			detail.setCorrectRate(questionDetail.optString("correctRate"));
			detail.setQuesViewType(questionDetail.optString("quesViewType"));
			detail.setQuestionId(questionDetail.optString("questionID"));
			detail.setScore(questionDetail.optString("score"));
			detail.setAnswer(questionDetail.optString("answer"));
			detail.setViewTypeName(questionDetail.optString("viewTypeName"));
			detail.setAnalysis(questionDetail.optString("analysis"));
			detail.setQuestionIdCnt(questionDetail.optString("questionIDCnt"));

			JSONArray optionArray = root.optJSONArray("qzOptionList");
			List<AnswerOption> options = new ArrayList<AnswerOption>();
			AnswerOption option;
			// optionArray is null when "qzOptionList" is absent, and the option list is then left
			// empty.
			if (optionArray != null && optionArray.length() > 0) {
				for (int i = 0; i < optionArray.length(); i++) {
					option = new AnswerOption();
					JSONObject optionJson = optionArray.getJSONObject(i);
					option.setQuesOption(optionJson.optString("quesOption"));
					option.setQuesValue(optionJson.optString("quesValue"));
					option.setQuestionId(optionJson.optString("questionID"));
					option.setSequence(optionJson.optInt("sequence"));
					// An option is marked selected only when its quesOption equals the answer text
					// exactly. For example, answer "B" selects only an option whose quesOption is
					// "B".
					if (detail.getAnswer().equals(option.getQuesOption())) {
						option.setSelected(true);
					}
					// Each option is stored before the next one is read, so an exception later in
					// the loop leaves the earlier options saved.
					QuestionDao.saveQuestionOption(option);
					options.add(option);
				}
			}
			detail.setOptions(options);
			QuestionDao.saveQuestion(detail);

		} catch (JSONException e) {
			// A JSONException after detail was created still returns that partly filled object, which
			// is not saved.
			e.printStackTrace();
		}
		return detail;

	}
}
