/*
 * Parses the detail of one practice question into an ExamPaper, reusing that class's fields to
 * hold question data. Code "1" fills question info from questionInfoList, option rows into
 * AnswerItems and knowledge points into KnowledgePoints. Code "2" returns a paper flagged only as
 * started, with its change date. Any other code shows the server's msg as a toast and returns
 * null. Parse errors are logged, and the result is then null or whatever was filled before the
 * error.
 */
package com.obdera.chinaacc.phone.faq.parser;

import android.content.Context;

import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.entity.KnowledgePoint;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取单道题的详情数据的解析类
 */
public class QuesAndOptionParser extends BaseParser<ExamPaper> {

	/**
	 * Used only to show the toast for codes other than "1" and "2".
	 */
	private Context context;

	public QuesAndOptionParser(Context context) {
		super();
		this.context = context;
	}

	public ExamPaper parse(String json) throws JSONException {
		ExamPaper paper = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			LogUtil.info("GetQuesAndOptionParser", code);
			if ("1".equals(code)) {
				paper = new ExamPaper();
				//获取选项（多个）
				JSONArray optionArray = jsonObject.optJSONArray("questionOptionList");
				//获取问题内容以及提交状态
				JSONArray infoArray = jsonObject.optJSONArray("questionInfoList");
				JSONArray pointArray = null;
				
				if (infoArray != null) {
					// Only the first info entry is read; practiceDate and done come from the
					// top-level object, and every other field comes from this entry.
					JSONObject jsonObj = infoArray.optJSONObject(0);
					//问题内容
					paper.setSubjectCode(jsonObj.optString("content"));
					//练习状态
					paper.setStatus(jsonObj.optString("practiceID"));
					//试题类型ID
					paper.setTotalCount(jsonObj.optInt("quesType"));
					//问题id
					paper.setPaperId(jsonObj.optString("questionID"));
					//正确答案
					paper.setSectionName(jsonObj.optString("rightAnswer"));
					//问题分析
					paper.setSectionName2(jsonObj.optString("analysis"));
					//进行次数
					paper.setLastDoneTime(jsonObj.optString("totalCount"));
					//正确率
					paper.setLastScore(jsonObj.optString("rightPercent"));
					//试题最后修改时间
					paper.setPaperType(jsonObject.optString("practiceDate"));
					//父id
					paper.setPaperName(jsonObj.optString("parentID"));
					//用户提交答案
					paper.setRemark(jsonObj.optString("userAnswer"));
					//知识点数组
					pointArray = jsonObj.optJSONArray("pointList"); 
					//问题是否完成
					paper.setFinished(jsonObject.optBoolean("done"));
				}

				// The lists are built even when the arrays are absent, so a code "1" paper always
				// carries option and point lists, which may be empty.
				List<AnswerItem> answerItems = new ArrayList<AnswerItem>();
				if (optionArray != null) {
					for (int i = 0; i < optionArray.length(); i++) {
						AnswerItem item = new AnswerItem();
						// Each option maps questionID to the item's user id, the label to answer,
						// the option text to analysis and the sequence to score.
						JSONObject obj = optionArray.optJSONObject(i);
						//问题id
						item.setUserId(obj.optInt("questionID"));
						//选项
						item.setAnswer(obj.optString("quesOption"));
						//选项分析
						item.setAnalysis(obj.optString("quesValue"));
						//选项排序号
						item.setScore(obj.optInt("sequence"));
						answerItems.add(item);
					}
				}
				List<KnowledgePoint> kPointList = new ArrayList<KnowledgePoint>();
				// pointArray is set only when questionInfoList exists, so without that list the
				// point list stays empty.
				if (pointArray != null) {
					for (int i = 0; i < pointArray.length(); i++) {
						KnowledgePoint point = new KnowledgePoint();
						JSONObject jObj = pointArray.optJSONObject(i);
						//知识点Id
						point.setPointId(jObj.optString("pointID"));
						//知识点名称
						point.setPointName(jObj.optString("pointName"));
						//问题ID
						point.setQuestionId(jObj.optString("questionID"));
						//知识点的级别
						point.setPointLevel(jObj.optInt("pointLevel"));
						kPointList.add(point);
					}
				}
				paper.setFaqList(kPointList);
				//添加到答案集合中（多选题，单选题）
				paper.setAnswerItems(answerItems);
			} else if ("2".equals(code)) {
				paper = new ExamPaper();
				// The started flag marks the "2" case, and only practiceDate comes with it.
				paper.setStarted(true);
				//试题变更时间
				paper.setPaperType(jsonObject.optString("practiceDate"));
			} else {
				ToastUtil.show(context, jsonObject.optString("msg"));
			}
		} catch (Exception e) {
			LogUtil.info("GetQuesAndOptionParser", "json解析异常");
		}
		return paper;
	}
}
