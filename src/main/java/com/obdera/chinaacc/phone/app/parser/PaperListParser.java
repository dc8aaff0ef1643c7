/*
 * Parses the paper list and the paper-part list of a response and saves them through ExamDbWriter,
 * each list in its own transaction. It then reads the papers back through the module registered as
 * QueryType.Query_Paper. It returns that query result when it is non-empty, and otherwise the list
 * built from the response.
 */
package com.obdera.chinaacc.phone.app.parser;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.ExamInfo;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.exam.db.ExamDbWriter;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.SubjectInfo;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.module.Module;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.data.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析试卷列表和试卷分部列表并写入本地数据库
 */
public class PaperListParser implements Module {

	@Override
	public Object parse(Context c, RequestData request, String rsp) {
		return parsePaperList(c, request, rsp);
	}

	@Override
	public String getName() {
		return RequestType.PrgrsAndSimulationTest.name();
	}

	public List<QuestionDetail> parsePaperList(Context c, RequestData request, String rsp) {
		List<QuestionDetail> list = new ArrayList<QuestionDetail>();
		// The request parameter is passed to savePaper below as the uid stored with each paper.
		String uid = request.getParam();
		/** 处理response */
		if (!TextUtils.isEmpty(rsp)) {
			try {
				JSONObject json = new JSONObject(rsp);
				if (json.has("code")) {
					String code = json.getString("code");
					// Both lists are read only when code is exactly "1"; if code is missing or
					// different, nothing is written but the query below still runs.
					if ("1".equals(code)) {
						try {
							JSONArray paperListArr = json
									.optJSONArray("paperList");
							// optJSONArray gives null when the key is missing or is not an array,
							// so no transaction is opened then.
							if (paperListArr != null
									&& paperListArr.length() > 0) {
								// getJSONObject throws on a non-object entry; the transaction is
								// still ended before the catch below is reached.
								DbHelper.getInstance().beginTransaction();
								try {
								for (int i = 0; i < paperListArr.length(); i++) {
									JSONObject item = paperListArr
											.getJSONObject(i);
									if (item != null) {
										ExamInfo question = new ExamInfo();
										question.setCreateTime(
												item.optString("createTime", "")
														.trim());
										question.setQuesCount(item
												.optInt("quesCount"));
										question.setTotalScore(item
												.optString("totalScore", "")
												.trim());
										question.setPaperName(item
												.optString("paperName", "")
												.trim());
										question.setCourseId(item
												.optInt("courseID"));
										question.setPaperNo(item
												.optInt("paperID"));
										question.setStatus(item
												.optString("status", "").trim());
										// Only the exact text "true", after trimming, marks the
										// paper as a contest.
										question.setContest("true".equals(item
												.optString("isContest", "")
												.trim()));
										question.setPaperCatId(item
												.optString("paperCatID", "").trim());
										question.setContestTimes(item
												.optInt("contestTimes"));
										question.setPaperYear(item
												.optInt("paperYear"));
										question.setPaperViewId(item
												.optString("paperViewID", "").trim());
										question.setChapter(item
												.optString("chapter", "").trim());
										question.setTitle(item
												.optString("cwID", "").trim());
										question.setPaperId(item
												.optString("contestTimeLimit",
														"").trim());
										question.setChapterId(item
												.optInt("chapterID"));
										question.setSuitNum(item
												.optString("suitNum", "").trim());
										question.setPaperViewName(item
												.optString("paperViewName", "")
												.trim());
										question.setScore2(item
												.optInt("paperUse"));
										question.setAnswer2(item
												.optString("outChapterID", "")
												.trim());
										// Every paper built here gets flag "1".
										question.setFlag("1");
										list.add(question);

										/** 插入到数据库 */
										ExamDbWriter.savePaper(question,
												uid);
									}
								}
								// Reached only after every entry has been saved.
								DbHelper.getInstance().setTransactionSuccessful();
								} finally {
									DbHelper.getInstance().endTransaction();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						/*** 插入paperPartList */
						try {
							JSONArray paperPartListArr = json
									.optJSONArray("paperPartList");
							if (paperPartListArr != null
									&& paperPartListArr.length() > 0) {
								// Parts get their own transaction, independent of the paper
								// list's.
								DbHelper.getInstance().beginTransaction();
								try {
								for (int i = 0; i < paperPartListArr.length(); i++) {
									JSONObject item = paperPartListArr
											.getJSONObject(i);
									if (item != null) {
										SubjectInfo model = new SubjectInfo();
										model.setTag(item.optString("createTime")
												.trim());
										model.setIcon(item.optString(
												"quesViewType").trim());
										model.setName(item.optString("paperID")
												.trim());
										model.setCode(item.optString("sequence")
												.trim());
										model.setRootId(item.optString(
												"partName").trim());
										model.setParentId(item.optString(
												"partID").trim());
										model.setNote(item.optString(
												"randomNum").trim());
										model.setUrl(item.optString("creator")
												.trim());
										ExamDbWriter.savePaperPart(model);
									}
								}
								DbHelper.getInstance().setTransactionSuccessful();
								} finally {
									DbHelper.getInstance().endTransaction();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 追加数据后再次查询
		List<QuestionDetail> result = null;
		// The query runs even for an empty or rejected response, so stored papers can still be
		// returned.
		try {
			Module queryParser = ModuleManager.getInstance().getModule(
					QueryType.Query_Paper.name());
			result = (List<QuestionDetail>) queryParser.parse(c, request, rsp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, if the query yields 0 papers and 5 were parsed, the 5 parsed ones are
		// returned; if the query yields 7, those 7 are returned.
		return result != null && !result.isEmpty() ? result : list;
	}
}
