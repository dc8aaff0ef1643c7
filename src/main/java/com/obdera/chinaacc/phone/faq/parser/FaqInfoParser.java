/*
 * Handles a question-detail reply. On code "1" it stores the questionContext for the user, saves
 * each row of queList as a FaqQuestion through FaqDao, saves any answer through AnswerDao, and
 * returns the questionContext. The outcome is passed back through the static
 * FaqInfoActivity.resultCode: 101 for code "101", and 100 for any other code that was read. An
 * exception skips that assignment, so resultCode keeps its old value. The method then returns ""
 * or the context already read.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.AnswerDao;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.ui.FaqInfoActivity;
import com.obdera.frame.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能：问答详情<br>
 * 解析json
 * 
 */
public class FaqInfoParser extends BaseParser<String> {
	
	private String userId;
	private Context context;
	
	public FaqInfoParser(Context context,String userId) {
		this.userId = userId;
		this.context = context;
	}

	/**
	 * 注：已经解析json，问题与答案入库，并返回问题内容。
	 * json字段：
	 * <table border=2 cellpadding=3 cellspacing=0>
	 * <tr align=center>
	 * <td><b>key</b></td>
	 * <td><b>类型</b></td>
	 * <td><b>说明</b></td>
	 * </tr>
	 * <tr>
	 * <td>code</td>
	 * <td>String</td>
	 * <td>状态码</td>
	 * </tr>
	 * <tr>
	 * <td>questionContext</td>
	 * <td>String</td>
	 * <td>问题内容</td>
	 * </tr>
	 * <tr>
	 * <td>queList</td>
	 * <td>JSONArray</td>
	 * <td>问题与答案列表</td>
	 * </tr>
	 * </table>
	 * 
	 * @param jsonString
	 *            json字符串
	 * @return 问题内容questionContext
	 */
	public String parseFaqInfo(String jsonString) {
		String questionContext = "";
		try {
			JSONObject root = new JSONObject(jsonString);
			// getString throws when code is missing, so resultCode is left unchanged and "" is
			// returned.
			String code = root.getString("code");

			LogUtil.info("faqInfo", code);
			if ("1".equals(code)) {

				questionContext = root.getString("questionContext");
				// Stored before any row is read, so it stays stored even if a later row fails.
				FaqDao.updateQuestionContext(userId, questionContext);

				JSONArray queList = new JSONObject(jsonString).optJSONArray("queList");
				FaqQuestion q;
				// answer is reset on every row, either to a new object or to null. This means a
				// row never saves the previous row's answer.
				FaqAnswer answer = null;
				if (queList != null) {
					for (int i = 0; i < queList.length(); i++) {
						q = new FaqQuestion();
						JSONObject obj = queList.optJSONObject(i);
						q.setBoardId(obj.getString("boardID"));
						q.setCreateTime(obj.getString("createTime"));
						// essential becomes "0" when it is empty or the literal "null". getString
						// itself throws when the key is missing, which ends the loop.
						String essential = obj.getString("essential");
						if (essential == null || "".equals(essential)
								|| "null".equals(essential)) {
							q.setEssential("0");
						} else {
							q.setEssential(obj.getString("essential"));
						}
						
						q.setCategoryId(obj.getString("categoryID"));
						q.setFaqId(obj.getInt("faqID"));
						q.setUid(obj.getString("userID"));
						q.setContent(obj.optString("content"));
						q.setTitle(obj.optString("title"));
						q.setSource(obj.getString("source"));
						q.setTopicId(obj.getString("topicID"));
						q.setBoardName(obj.getString("boardName"));
						q.setIsAnswer(obj.getInt("isAnswer"));
						q.setFaqFloor(obj.optString("faqfloor"));
						if (q.getIsAnswer() == 1) {
							answer = new FaqAnswer();
							answer.setFaqId(obj.getInt("faqID"));
							answer.setAnswerTime(obj.getString("answerTime"));
							answer.setAnswerContent(obj.getString("answer"));
							answer.setAnswererName(obj.getString("answererName"));
							q.setAnswer(answer);
						} else {
							q.setAnswer(null);
							answer = null;
						}
						// Each row is marked answered and synced as soon as it is built. Rows
						// before a failing one therefore stay stored.
						q.setAnswered("1");
						/**
						 * 保存1：解析问题与答案，并入库
						 */
						// 更新问题
						FaqDao.syncQuestion(null, q, "1");
						// 保存答案
						if (answer != null) {
							AnswerDao.saveAnswer(answer);
						}
					}
					
				}
				// Set only after every row is stored; an exception in the loop skips it.
				FaqInfoActivity.resultCode = 100;
			} else if ("101".equals(code)) {
				// Code "101" is the only value that leads to a resultCode other than 100.
				FaqInfoActivity.resultCode = 101;
			} else {
				// Any other code, including "0", reports 100 as success does, but without storing
				// anything.
				FaqInfoActivity.resultCode = 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questionContext;
	}

}
