/*
 * Keeps one cached answer per question id in the faq_answer table through the shared DbHelper
 * instance. saveAnswer replaces any existing row by deleting it first, while
 * saveAnswerFromQuestion inserts only when no row exists yet for the question's faqId. getAnswer
 * reads a row back into a new FaqAnswer. Errors in the two save methods are printed and swallowed,
 * so callers get no signal.
 */
package com.obdera.chinaacc.phone.faq.dao;

import android.database.Cursor;

import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.frame.db.DbHelper;

/**
 * 存储问题的答案 faq_answer
 * 
 */
public class AnswerDao {

	/** 保存答案到本地数据库 */
	public static void saveAnswer(FaqAnswer answer) {
		try {
			// Deleting first makes the insert act as a replace, so this method leaves at most one
			// row per question id; the id is bound as a string, as deleteAnswer expects.
			deleteAnswer(answer.getQuestionId() + "");
			String sql = "insert into faq_answer (answerContent,questionID,createTIme,teacherID,evaluationValue,answerImagePath) values(?,?,?,?,?,?)";
			// The answerer name goes into the teacherID column and the evaluation value is bound
			// as text; getAnswer reads these same columns back.
			Object[] bindArgs = { answer.getAnswerContent(), answer.getQuestionId() + "", answer.getCreateTime(),
					answer.getAnswererName() + "", answer.getEvaluationValue() + "", answer.getAnswerImagePath() };
			DbHelper.getInstance().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 保存问题中包含的答案到本地数据库 */
	public static void saveAnswerFromQuestion(FaqQuestion question) {
		try {
			FaqAnswer answer = question.getAnswer();
			// An answer already cached for this faqId is kept as it is and not overwritten.
			if (!hasAnswer(question.getFaqId() + "")) {
				String sql = "insert into faq_answer (answerContent,questionID,createTIme,teacherID,evaluationValue,answerImagePath) values(?,?,?,?,?,?)";
				Object[] bindArgs = { answer.getAnswerContent(), question.getFaqId() + "", answer.getCreateTime(),
						answer.getAnswererName() + "", answer.getEvaluationValue() + "", answer.getAnswerImagePath() };
				DbHelper.getInstance().execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 从本地数据库获取答案 */
	public static FaqAnswer getAnswer(String questionId) {
		// Never returns null: with no matching row the caller gets an empty FaqAnswer, and with
		// several rows the last row's fields win because each pass overwrites the same object.
		FaqAnswer answer = new FaqAnswer();
		String sql = "select * from faq_answer where questionID=" + questionId;
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			answer.setAnswerContent(cursor.getString(cursor.getColumnIndex("answerContent")));
			answer.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionID")));
			answer.setAnswerTime(cursor.getString(cursor.getColumnIndex("createTIme")));
			answer.setAnswererName(cursor.getString(cursor.getColumnIndex("teacherID")));
			answer.setEvaluationValue(cursor.getInt(cursor.getColumnIndex("evaluationValue")));
			answer.setAnswerImagePath(cursor.getString(cursor.getColumnIndex("answerImagePath")));
		}
		cursor.close();
		return answer;
	}

	/** 判断答案在本地数据库中是否存在 */
	private static boolean hasAnswer(String questionId) {
		boolean exists = false;
		String sql = "select * from faq_answer where questionID= ? ";
		String[] selectionArgs = { questionId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	private static void deleteAnswer(String questionId) {
		String sql = "delete from faq_answer where questionID= ? ";
		String[] selectionArgs = { questionId };
		DbHelper.getInstance().execSQL(sql, (Object[]) selectionArgs);
	}

}
