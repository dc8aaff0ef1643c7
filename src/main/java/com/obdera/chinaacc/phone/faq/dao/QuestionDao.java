/*
 * Caches viewed question details and their answer options locally. Question rows in FAQ_INFO_NEW
 * are keyed by question id plus the current session uid, and option rows in FAQ_QUESTION_OPTION by
 * question id plus option value. Both save methods try an update and insert only when no row
 * changed, which gives upsert behaviour. getQuestion rebuilds a QuestionDetail and fills its
 * options through getQuestionOptions, which marks the option whose label equals the stored answer.
 */
package com.obdera.chinaacc.phone.faq.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.entity.AnswerOption;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestionDao {
	/** 保存查看问题数据 */
	public static void saveQuestion(QuestionDetail question) {
		// The order matches the where clause below: question id first, then uid.
		String[] selectionArgs = { question.getQuestionId(), UserSession.getUid() };
		ContentValues values = new ContentValues();
		values.put("userID ", UserSession.getUid());
		values.put("questionID", question.getQuestionId());
		values.put("biQuestionContent", question.getBiQuestionContent());
		values.put("content", question.getContent());
		values.put("quesTypeID ", question.getQuesTypeId());
		values.put("parentId", question.getParentId());
		values.put("correctRate", question.getCorrectRate());
		values.put("score", question.getScore());
		values.put("viewTypeName", question.getViewTypeName());
		values.put("questionIDCnt", question.getQuestionIdCnt());
		values.put("answer", question.getAnswer());
		values.put("analysis", question.getAnalysis());
		int effect = DbHelper.getInstance().update("FAQ_INFO_NEW", values, "questionID = ? and userID = ?",
				selectionArgs);
		// Zero affected rows means there is no row yet for this question and user, so a new row is
		// inserted with the same values.
		if (effect <= 0) {
			DbHelper.getInstance().insert("FAQ_INFO_NEW", null, values);
		}
	}

	/** 保存查看问题数据选项 */
	public static void saveQuestionOption(AnswerOption answerOption) {
		// The key pairs question id with option value, so an option whose value changes gets a new
		// row instead of updating the old one.
		String[] selectionArgs = { answerOption.getQuestionId(), answerOption.getQuesValue() };
		ContentValues values = new ContentValues();
		values.put("questionID", answerOption.getQuestionId());
		values.put("quesOption", answerOption.getQuesOption());
		values.put("quesValue ", answerOption.getQuesValue());
		values.put("sequence ", answerOption.getSequence());
		int effect = DbHelper.getInstance().update("FAQ_QUESTION_OPTION", values, "questionID = ? and quesValue = ?",
				selectionArgs);
		if (effect <= 0) {
			DbHelper.getInstance().insert("FAQ_QUESTION_OPTION", null, values);
		}
	}

	public static QuestionDetail getQuestion(String questionId) {
		// Returns null when nothing is cached for this user, unlike getQuestionOptions, which
		// returns an empty list. Only the first matching row is read.
		QuestionDetail questionDetail = null;

		String sql = "select * from FAQ_INFO_NEW where questionID = ? and userID = ?";
		String[] selectionArgs = { questionId, UserSession.getUid() };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0 && cursor.moveToNext()) {
			questionDetail = new QuestionDetail();
			questionDetail.setQuestionId(cursor.getString(cursor.getColumnIndex("questionID")));
			questionDetail.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
			questionDetail.setAnalysis(cursor.getString(cursor.getColumnIndex("analysis")));
			questionDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
			questionDetail.setBiQuestionContent(cursor.getString(cursor.getColumnIndex("biQuestionContent")));
			questionDetail.setViewTypeName(cursor.getString(cursor.getColumnIndex("viewTypeName")));
			// Options are loaded together with the stored answer so that the chosen option comes
			// back selected.
			questionDetail.setOptions(getQuestionOptions(questionId, questionDetail.getAnswer()));
		}
		cursor.close();
		return questionDetail;
	}

	public static List<AnswerOption> getQuestionOptions(String questionId, String answer) {
		List<AnswerOption> options = new ArrayList<AnswerOption>();

		// Options are not filtered by user and come back in ascending sequence order.
		String sql = "select * from FAQ_QUESTION_OPTION where questionID = ? order by sequence Asc";
		String[] selectionArgs = { questionId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, selectionArgs);
		// The outer loop runs at most once because of the break; with zero rows it is skipped and
		// an empty list is returned.
		while (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				AnswerOption option = new AnswerOption();
				option.setQuesOption(cursor.getString(cursor.getColumnIndex("quesOption")));
				option.setQuesValue(cursor.getString(cursor.getColumnIndex("quesValue")));
				option.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
				// Matching is exact string equality with the option label: answer "B" selects only
				// the option whose quesOption is "B", and a null answer leaves every option
				// unselected.
				if (answer != null && answer.equals(option.getQuesOption())) {
					option.setSelected(true);
				} else {
					option.setSelected(false);
				}
				options.add(option);
			}
			break;
		}
		cursor.close();
		return options;
	}
}
