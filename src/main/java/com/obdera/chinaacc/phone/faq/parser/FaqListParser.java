/*
 * Parses a question-list reply that holds two arrays. myQueList rows are saved through
 * FaqDao.saveFaqInfo and returned. noAnswerList rows only update stored records through
 * FaqDao.updateFaqInfo. A full pass with code "1" ends by setting the static SubjectFragment2.mode
 * to 100. Any exception stops parsing and returns the myQueList rows read so far.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.app.ui.fragments.SubjectFragment2;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：问题列表<br>
 * 解析json
 * 
 */
public class FaqListParser extends BaseParser<List<FaqEntity>> {

	private Context context;

	public FaqListParser(Context context) {
		this.context = context;
	}

	/**
	 * 解析json，返回类型：List<FaqEntity>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return List<FaqEntity>
	 */
	public List<FaqEntity> parseFaqList(String jsonString) {
		FaqEntity faq;
		List<FaqEntity> myQueList = new ArrayList<FaqEntity>();// 已经回答的问题
		List<FaqEntity> noAnswerList = new ArrayList<FaqEntity>();// 未回答的问题
		try {
			// A malformed string throws here, before any row is saved, and an empty list is
			// returned.
			String code = new JSONObject(jsonString).optString("code");

			LogUtil.info("FaqListParser", code);
			if ("1".equals(code)) {
				JSONArray myQueListAry = new JSONObject(jsonString).optJSONArray("myQueList");

				if (myQueListAry != null) {
					for (int i = 0; i < myQueListAry.length(); i++) {
						faq = new FaqEntity();
						JSONObject obj = myQueListAry.optJSONObject(i);
						faq.setFaqId(obj.optString("faqID"));
						faq.setTopicId(obj.optString("topicID"));
						// title, content, createTime, boardID, faqFlag, answererName and isAnswer
						// are read with getString. A row missing any of them throws and ends the
						// whole parse. The optString fields default to "" instead.
						faq.setTitle(obj.getString("title"));
						faq.setContent(obj.getString("content"));
						faq.setCreateTime(obj.getString("createTime"));
						faq.setBoardId(obj.getString("boardID"));
						faq.setQuestionId(obj.optString("questionID"));
						faq.setFaqFlag(obj.getString("faqFlag"));
						faq.setAnswererName(obj.getString("answererName"));
						faq.setIsAnswer(obj.getString("isAnswer"));
						faq.setCategoryId(obj.optString("categoryID"));
						faq.setChapterNum(obj.optString("chapterNum"));
						faq.setVoiceFlag(obj.optString("voiceFlag"));
						faq.setPictureFlag(obj.optString("pictureFlag"));
						// The row is saved right after being listed, so rows before a failure stay
						// stored.
						myQueList.add(faq);// 已经回答
						/**
						 * 保存1：保存提问信息
						 */
						FaqDao.saveFaqInfo(faq);
					}
				}

				JSONArray nullAnswerListAry = new JSONObject(jsonString).optJSONArray("noAnswerList");// 没有回复的提问

				if (nullAnswerListAry != null) {
					for (int i = 0; i < nullAnswerListAry.length(); i++) {
						faq = new FaqEntity();
						JSONObject obj = nullAnswerListAry.optJSONObject(i);
						faq.setFaqId(obj.optString("faqID"));
						faq.setTopicId(obj.optString("topicID"));
						faq.setTitle(obj.getString("title"));
						// Unlike myQueList rows, these rows read no content, voiceFlag or
						// pictureFlag.
						faq.setCreateTime(obj.getString("createTime"));
						faq.setBoardId(obj.getString("boardID"));
						faq.setQuestionId(obj.optString("questionID"));
						faq.setFaqFlag(obj.getString("faqFlag"));
						faq.setAnswererName(obj.getString("answererName"));
						faq.setIsAnswer(obj.getString("isAnswer"));
						faq.setCategoryId(obj.optString("categoryID"));
						faq.setChapterNum(obj.optString("chapterNum"));
						// These rows are collected here but are not part of the returned result.
						noAnswerList.add(faq);
						/**
						 * 保存2：保存未作答提问信息
						 */
						FaqDao.updateFaqInfo(faq);
					}

				}

				// Reached only when both arrays parsed without error; otherwise mode keeps its
				// previous value.
				SubjectFragment2.mode =100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the myQueList rows are returned.
		return myQueList;
	}

}
