/*
 * Parses an essence-topic reply into ChapterQuestion groups, one for each distinct trimmed
 * topicID. Each group holds that topic's FaqQuestion rows, sorted by faqfloor. A LinkedHashMap
 * keyed on topicID keeps the topics in the order they first appear. The first row of a topic fills
 * the group's own fields, and later rows only add questions. The CountListener, if given, receives
 * the raw row count before grouping. A non-"1" code returns an empty list. After an exception
 * mid-parse, the groups built so far are still sorted and returned.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.base.CountListener;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：返回精华帖子<br>
 * 解析json
 * 
 */
public class EssenceTopicParser extends BaseParser<List<ChapterQuestion>> {
	

	/**
	 * Copied onto every group, question and answer built here, instead of taking a user id from
	 * the JSON.
	 */
	private String userId;
	/**
	 * Optional; when it is null, the count callback is skipped.
	 */
	private CountListener listener;

	public EssenceTopicParser(Context context, String userId, CountListener listener) {
		this.userId = userId;
		this.listener = listener;
	}

	/**
	 * 解析json，返回类型：List<ChapterQuestion>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return List<ChapterQuestion>
	 */
	public List<ChapterQuestion> parseEssenceTopics(String jsonString) {
		List<ChapterQuestion> list = new ArrayList<ChapterQuestion>();
		// Groups rows by topicID. Insertion order decides the order of the returned list.
		Map<String, ChapterQuestion> map = new LinkedHashMap<String, ChapterQuestion>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String code = jsonObject.optString("code");

			LogUtil.info("EssenceNoChapterParser", code);
			// Any code other than "1", including a missing code, returns an empty list without
			// calling the listener.
			if (!"1".equals(code)) {
				return list;
			}

			JSONArray result = jsonObject.optJSONArray("result");
			if (result != null) {
				if (listener != null) {
					// This counts rows, not topics. Five rows spread over two topics report 5
					// while two groups are returned.
					listener.onCountLoaded(result.length());
				}

				for (int i = 0; i < result.length(); i++) {
					JSONObject obj = result.optJSONObject(i);
					ChapterQuestion cq;
					// Trimmed so that ids differing only in surrounding whitespace share a group.
					// Rows with no topicID all share the "" key.
					String topicId = obj.optString("topicID").trim();
					if (!map.containsKey(topicId)) {
						cq = new ChapterQuestion();
						List<FaqQuestion> subs = new ArrayList<FaqQuestion>();
						FaqQuestion fq = new FaqQuestion();
						cq.setTopicId(topicId);
						fq.setTopicId(topicId);
						cq.setUserId(userId);
						fq.setUserId(userId);
						cq.setBoardId(obj.optString("boardID"));
						fq.setBoardId(obj.optString("boardID"));
						cq.setCreateTime(obj.optString("createTime"));
						fq.setCreateTime(obj.optString("createTime"));
						// A missing, empty or literal "null" essential value is stored as "0".
						String essential = obj.optString("essential");
						if (essential == null || "".equals(essential)
								|| "null".equals(essential)) {
							cq.setEssential("0");
							fq.setEssential("0");
						} else {
							cq.setEssential(obj.optString("essential"));
							fq.setEssential(obj.optString("essential"));
						}
						cq.setCategoryId(obj.optString("categoryID"));
						fq.setCategoryId(obj.optString("categoryID"));
						// questionID is normalised to "0" the same way. The raw value is kept
						// separately just below.
						String chapterId = obj.optString("questionID");
						if ("".equals(chapterId) || chapterId == null
								|| "null".equals(chapterId)) {
							cq.setQuestionId("0");
							fq.setQuestionId("0");
						} else {
							cq.setQuestionId(chapterId);
							fq.setQuestionId(chapterId);
						}
						cq.setQuestionIdRaw(obj.optString("questionID"));
						fq.setQuestionIdRaw(obj.optString("questionID"));
						cq.setQuestionContext(obj.optString("questionContext"));
						fq.setQuestionContext(obj.optString("questionContext"));
						cq.setMajorId(obj.optString("majorID"));
						fq.setMajorId(obj.optString("majorID"));
						// getInt throws for a missing or non-numeric faqID, which stops all
						// remaining rows. This group is not yet in the map, so only earlier groups
						// survive.
						cq.setFaqId(obj.getInt("faqID"));
						fq.setFaqId(obj.getInt("faqID"));
						cq.setContent(obj.optString("content"));
						fq.setContent(obj.optString("content"));
						cq.setTitle(obj.optString("title"));
						fq.setTitle(obj.optString("title"));
						cq.setSource(obj.optString("source"));
						fq.setSource(obj.optString("source"));
						cq.setFaqFlag(obj.optString("faqFlag"));
						fq.setFaqFlag(obj.optString("faqFlag"));
						cq.setBoardName(obj.optString("boardName"));
						fq.setBoardName(obj.optString("boardName"));
						cq.setQuestionFlag(obj.optString("questionFlag"));
						fq.setQuestionFlag(obj.optString("questionFlag"));
						cq.setIsAnswer(obj.getInt("isAnswer"));
						fq.setIsAnswer(obj.getInt("isAnswer"));
						cq.setFaqFloor(obj.optString("faqfloor"));
						fq.setFaqFloor(obj.optString("faqfloor"));
						// The answer is attached only when isAnswer is 1, and only to the
						// FaqQuestion. The group itself carries no answer.
						if (cq.getIsAnswer() == 1) {
							FaqAnswer answer = new FaqAnswer();
							answer.setFaqId(obj.getInt("faqID"));
							answer.setAnswerTime(obj.optString("answerTime"));
							answer.setAnswerContent(obj.optString("answer"));
							answer.setAnswererName(obj.optString("answererName"));
							answer.setUserId(this.userId);
							fq.setAnswer(answer);
						} else {
							fq.setAnswer(null);
						}
						// Every parsed row is marked answered as "1", whatever isAnswer holds.
						cq.setAnswered("1");
						fq.setAnswered("1");
						cq.setUid(obj.optString("uid"));
						fq.setUid(obj.optString("uid"));
						// The first row becomes the group's first question, so a group put in the
						// map is never empty.
						subs.add(fq);
						cq.setQuestions(subs);
						map.put(topicId, cq);

					} else {
						// Later rows of the same topic add a question and leave the group's fields
						// as the first row set them.
						cq = map.get(topicId);
						FaqQuestion fq = new FaqQuestion();
						fq.setTopicId(topicId);
						fq.setUserId(this.userId);
						fq.setBoardId(obj.optString("boardID"));
						fq.setBoardId(obj.optString("boardID"));
						fq.setCreateTime(obj.optString("createTime"));
						String essential = obj.optString("essential");
						if (essential == null || "".equals(essential)
								|| "null".equals(essential)) {
							fq.setEssential("0");
						} else {
							fq.setEssential(obj.optString("essential"));
						}
						fq.setCategoryId(obj.optString("categoryID"));
						String chapterId = obj.optString("questionID");
						if ("".equals(chapterId) || chapterId == null
								|| "null".equals(chapterId)) {
							fq.setQuestionId("0");
						} else {
							fq.setQuestionId(chapterId);
						}
						fq.setQuestionIdRaw(obj.optString("questionID"));
						fq.setQuestionContext(obj.optString("questionContext"));
						fq.setMajorId(obj.optString("majorID"));
						fq.setFaqId(obj.getInt("faqID"));
						fq.setContent(obj.optString("content"));
						fq.setTitle(obj.optString("title"));
						fq.setSource(obj.optString("source"));
						fq.setBoardName(obj.optString("boardName"));
						// In this branch faqFlag and questionFlag are filled as in the first row.
						fq.setFaqFlag(obj.optString("faqFlag"));
						fq.setQuestionFlag(obj.optString("questionFlag"));
						fq.setIsAnswer(obj.getInt("isAnswer"));
						fq.setFaqFloor(obj.optString("faqfloor"));
						if (fq.getIsAnswer() == 1) {
							FaqAnswer answer = new FaqAnswer();
							answer.setFaqId(obj.getInt("faqID"));
							answer.setAnswerTime(obj.optString("answerTime"));
							answer.setAnswerContent(obj.optString("answer"));
							answer.setAnswererName(obj.optString("answererName"));
							answer.setUserId(this.userId);
							fq.setAnswer(answer);
						} else {
							fq.setAnswer(null);
						}
						fq.setAnswered("1");
						fq.setUid(obj.optString("uid"));
						cq.getQuestions().add(fq);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sorting runs after the try block, so it also applies when parsing stopped early.
		for (String s : map.keySet()) {
			ChapterQuestion cq = map.get(s);
			// Sorts in place. Collections.sort is stable, so rows with equal floors keep their
			// JSON order.
			Collections.sort(cq.getQuestions(),
					new Comparator<Object>() {
						@Override
						public int compare(Object arg0, Object arg1) {
							return compareSequence((FaqQuestion) arg0,
									(FaqQuestion) arg1);
						}
						public int compareSequence(FaqQuestion arg0,
								FaqQuestion arg1) {
							// Ascending floor order, e.g. floors "3" and "1" compare as 3 - 1 = 2,
							// so "1" comes first. A non-numeric or empty faqfloor counts as floor 0.
							return NumberUtil.parseInt(arg0.getFaqFloor())
									- NumberUtil.parseInt(arg1.getFaqFloor());
						}
					});

			// Groups join the result in first-seen topic order, not sorted by floor or time.
			list.add(cq);
		}
		return list;
	}

}
