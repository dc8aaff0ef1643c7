/*
 * Reads and writes a user's exam data in a local database through the shared DbHelper instance:
 * paper structure, per-question answer records, done, favorite and error marks, and paper scores.
 * getPaperQuestionIds turns a paper into a flat, ordered list of answerable ids, with each
 * composite question replaced by its children. The undone, favorite and error lookups filter that
 * list, so they all share its order. Answers are first judged by exact string equality and
 * otherwise scored by calcScore, which can give partial credit for multiple choice according to a
 * split score. Writes are either update-then-insert or plain inserts, with timestamps formatted at
 * call time.
 */
package com.obdera.chinaacc.phone.exam.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.ExamRecordItem;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The class has no fields and every member is static. Every query goes through
 * DbHelper.getInstance(), and each method that queries opens and closes its own cursors, so
 * callers need no setup or call order.
 */
public class ExamDao {

	/**
	 * 取出试卷的所有题目
	 * 
	 * @param paperID
	 *            试卷ID
	 * @param centerId
	 *            题库ID
	 * @return
	 */
	public static ArrayList<String> getPaperQuestionIds(int paperID,
			String centerId) {
		ArrayList<String> questionIds = new ArrayList<String>();

		// Rows come out part by part, ordered by qz_paper_part.sequence, then by position within
		// the part. The condition parentid = 0 keeps only top-level questions; children of
		// composite questions are fetched separately below.
		String sql = "select a.questionid,c.questypeid from qz_paper_question as a inner join qz_paper_part as b on a.partid = b.partid inner join qz_question as c on a.questionid = c._id where a.paperId = ? and c.parentid = 0 and a.centerid = ? order by b.sequence,a.sequence ";
		String[] param = new String[] { paperID + "", centerId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, param);
		while (cursor.moveToNext()) {

			String topQuestionId = cursor.getString(0);
			int typeId = cursor.getInt(1);
			// 以下代码把复合题的子题目也添加到List里面
			if (typeId == 5) {// 若果是复合题，取出它下面的子题目
				String subSql = "select a.questionid from qz_paper_question as a inner join qz_question as c on a.questionid = c._id where c.parentid = ? and a.centerid = ? order by a.sequence,a.questionid ";
				// Reusing param is possible because the outer cursor was already created with its
				// arguments. From here the array carries the parent id and center id for the child
				// query.
				param[0] = topQuestionId;
				param[1] = centerId;
				Cursor subCursor = DbHelper.getInstance().rawQuery(subSql, param);
				while (subCursor.moveToNext()) {
					questionIds.add(subCursor.getString(0));
				}
				subCursor.close();
			} else {// 不是复合题，直接放入
				questionIds.add(cursor.getString(0));
			}
		}
		cursor.close();
		return questionIds;
	}

	/**
	 * 取出试卷的所有题目ID
	 * 
	 * @param paperID
	 *            试卷ID
	 * @param centerId
	 *            题库ID
	 * @return
	 */
	public static HashMap<String, ExamHistoryItem> getPaperQuestionMap(
			int paperID, String centerId) {
		HashMap<String, ExamHistoryItem> questionMap = new HashMap<String, ExamHistoryItem>();
		// partIndex counts part names in the order they appear, and increases each time the name
		// differs from the previous row's. index counts top-level rows and restarts at 1 when the
		// part changes.
		int partIndex = 0;
		String sql = "select a.questionid,b.partname,c.questypeid from qz_paper_question as a inner join qz_paper_part as b on a.partid = b.partid inner join qz_question as c on a.questionid = c._id where a.paperId = ? and c.parentid = 0 and a.centerid = ? order by b.sequence,a.sequence ";
		String[] param = new String[] { paperID + "", centerId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, param);
		String partName = null;
		int index = 0;
		while (cursor.moveToNext()) {
			// This is incremented for every top-level row, even when the part then changes, in
			// which case it is reset to 1 just below.
			index++;
			String topQuestionId = cursor.getString(0);
			int typeId = cursor.getInt(2);
			// 以下代码把复合题的子题目也添加到List里面
			// 复合题
			if (typeId == 5) {
				String subSql = "select a.questionid,b.partname from qz_paper_question as a inner join qz_paper_part as b on a.partid = b.partid inner join qz_question as c on a.questionid = c._id where c.parentid = ? and a.centerid = ? order by a.sequence,a.questionid ";
				param[0] = topQuestionId;
				param[1] = centerId;
				Cursor subCursor = DbHelper.getInstance().rawQuery(subSql, param);
				// subIndex numbers children 1, 2, ... within one composite, and all of those
				// children share the parent's index.
				int subIndex = 0;
				while (subCursor.moveToNext()) {
					String subQuesId = subCursor.getString(0);
					// The part-change check uses the child's own part name from its paper row.
					// Trace: part A holds q1, then composite q2 with children c1 and c2; part B
					// holds q3. q1 gets partIndex 1, index 1, subIndex 0. c1 and c2 get partIndex
					// 1, index 2, subIndex 1 and 2. q3 gets partIndex 2, index 1.
					if (partName == null
							|| !partName.equals(subCursor.getString(1))) {
						partName = subCursor.getString(1);
						partIndex++;
						index = 1;
					}

					subIndex++;
					ExamHistoryItem questionItem = new ExamHistoryItem();
					questionItem.setQuestionId(subQuesId);
					questionItem.setPartName(partName);
					questionItem.setSubIndex(subIndex);
					questionItem.setPartIndex(partIndex);
					questionItem.setIndex(index);

					// The map is keyed by question id, so a repeated id overwrites the earlier
					// entry. The map serves lookups and keeps no order.
					questionMap.put(subQuesId, questionItem);
				}
				subCursor.close();
			}
			// 非复合题
			else {
				if (partName == null || !partName.equals(cursor.getString(1))) {
					partName = cursor.getString(1);
					partIndex++;
					index = 1;
				}
				ExamHistoryItem questionItem = new ExamHistoryItem();
				questionItem.setQuestionId(topQuestionId);
				questionItem.setPartName(partName);
				// subIndex 0 marks a question that is not a child of a composite.
				questionItem.setSubIndex(0);
				questionItem.setPartIndex(partIndex);
				questionItem.setIndex(index);
				questionMap.put(topQuestionId, questionItem);
			}
		}
		cursor.close();
		return questionMap;
	}

	/**
	 * 取出试卷中未做的题目
	 * 
	 * @param paperID
	 *            试卷ID
	 * @param userId
	 *            用户ID
	 * @param centerId
	 *            题库ID
	 * @return
	 */
	public static ArrayList<String> getUndoneQuestionIds(String paperID,
			String userId, String centerId) {
		ArrayList<String> questionIds = new ArrayList<String>();
		// The query excludes composite parents (type 5) and any question the user has a row for in
		// qz_member_done_question, whatever the stored result.
		String sql = "select a.questionid from qz_paper_question as a " +
				"inner join qz_paper_part as b on a.partid = b.partid " +
				"inner join qz_question as c on a.questionid = c._id " +
				"where a.paperId = ? and c.questypeid <> 5 and a.questionid not in" +
				"(select c.questionid from qz_member_done_question as c where c.userid = ?) "
				+ "order by b.sequence,a.sequence ";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { paperID, userId });
		while (cursor.moveToNext()) {
			questionIds.add(cursor.getString(0));
		}
		cursor.close();

		ArrayList<String> newquestionIds = new ArrayList<String>();
		// The second pass is skipped when nothing is undone, so the paper structure is loaded, and
		// Integer.valueOf is called on paperID, only when there is something to order.
		if (!questionIds.isEmpty()) {

			// Walking the full ordered list keeps only ids that appear in both lists. The result
			// therefore follows getPaperQuestionIds order, with composite children in place of
			// their parent. List.contains makes this quadratic in the list sizes.
			List<String> allIds = getPaperQuestionIds(Integer.valueOf(paperID),
					centerId);
			for (String quesId : allIds) {
				if (questionIds.contains(quesId)) {
					newquestionIds.add(quesId);
				}
			}
		}

		return newquestionIds;
	}

	/**
	 * 取出试卷中收藏的题目ID
	 * 
	 * @param paperID
	 *            试卷ID
	 * @param userId
	 *            用户ID
	 * @param centerId
	 *            题库ID
	 * @return
	 */
	public static ArrayList<String> getFavQuestionIds(String paperID,
			String userId, String centerId) {
		ArrayList<String> questionIds = new ArrayList<String>();
		// distinct collapses a question that appears in several paper rows or that the user
		// favorited more than once.
		String sql = "select distinct(a.questionid) from qz_member_fav_ques as a "
				+ "inner join qz_paper_question as b on a.questionid = b.questionid "
				+ "inner join qz_paper_part as c on b.partid = c.partid "
				+ "where b.paperid = ? and a.userid = ? order by c.sequence,b.sequence";
		ArrayList<String> tmpList = new ArrayList<String>();
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { paperID, userId });
		while (cursor.moveToNext()) {
			tmpList.add(cursor.getString(0));
		}
		cursor.close();
		// The same reordering as in getUndoneQuestionIds: the ids are put in paper order by
		// filtering getPaperQuestionIds, and that call is skipped when no favorites match.
		if (!tmpList.isEmpty()) {

			List<String> allIds = getPaperQuestionIds(Integer.valueOf(paperID),
					centerId);
			for (String quesId : allIds) {
				if (tmpList.contains(quesId)) {
					questionIds.add(quesId);
				}
			}
		}
		return questionIds;
	}

	/**
	 * 取出试卷中错误的题目ID
	 * 
	 * @param paperID
	 *            试卷ID
	 * @param userId
	 *            用户ID
	 * @param centerId
	 *            题库ID
	 * @return
	 */
	public static ArrayList<String> getErrorQuestionIds(String paperID,
			String userId, String centerId) {
		ArrayList<String> questionIds = new ArrayList<String>();
		// Only rows with resolved=0 count. insertQuestionError always writes that value, so each
		// newly recorded error appears here until its resolved value is changed.
		String sql = "select distinct(a.questionid) from qz_member_question_error as a "
				+ "inner join qz_paper_question as b on a.questionid = b.questionid "
				+ "inner join qz_paper_part as c on b.partid = c.partid "
				+ "where a.resolved=0 and b.paperid = ? and a.userid = ? order by c.sequence,b.sequence";
		ArrayList<String> tmpList = new ArrayList<String>();
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, new String[] { paperID, userId });
		while (cursor.moveToNext()) {
			tmpList.add(cursor.getString(0));
		}
		cursor.close();
		ArrayList<String> newquestionIds = new ArrayList<String>();
		if (!tmpList.isEmpty()) {

			List<String> allIds = getPaperQuestionIds(Integer.valueOf(paperID),
					centerId);
			for (String quesId : allIds) {
				if (tmpList.contains(quesId)) {
					newquestionIds.add(quesId);
				}
			}
		}

		return newquestionIds;
	}

	/**
	 * 根据试卷分数ID获取该次做题记录下的题目ID
	 * 
	 * @param paperScoreID
	 *            试卷分数ID
	 * @return
	 */
	public static ArrayList<String> getScoreQuestionIds(int paperScoreID) {
		ArrayList<String> questionIds = new ArrayList<String>();
		// No sort is applied, so the ids come back in whatever order the database yields. There is
		// one id per detail row saved for that attempt.
		String sql = "select questionid from QZ_MEMBER_PAPER_QUESTION where paperScoreID = ?";
		String[] param = new String[] { paperScoreID + "" };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, param);
		while (cursor.moveToNext()) {
			questionIds.add(cursor.getString(0));
		}
		cursor.close();
		return questionIds;
	}

	/**
	 * 根据试卷分数ID取出做题结果
	 * 
	 * @param paperScoreID
	 *            试卷分数ID
	 * @return
	 */
	public static ArrayList<QuestionResult> getQuestionResults(int paperScoreID) {
		ArrayList<QuestionResult> questionResults = new ArrayList<QuestionResult>();
		String sql = "select result,userAnswer,userScore, questionID from qz_member_paper_question where paperScoreID = ? ";
		String[] param = new String[] { paperScoreID + "" };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, param);
		while (cursor.moveToNext()) {
			QuestionResult questionResult = new QuestionResult();
			questionResult.setResult(cursor.getInt(0));
			questionResult.setUserAnswer(cursor.getString(1));
			questionResult.setUserScore(cursor.getString(2));
			// questionID is read as an int and converted back to its decimal string.
			questionResult.setQuestionId(cursor.getInt(3) + "");
			questionResults.add(questionResult);
		}
		cursor.close();
		return questionResults;
	}

	/**
	 * 查询当前题目是否被收藏
	 * 
	 * @param questionID
	 *            试题ID
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public static boolean isFavorite(String questionID, String userId) {
		String sql = "select _id from qz_member_fav_ques where questionID = ? and userid = ?";
		String[] params = { questionID + "", userId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		// Any matching row counts, so duplicates from repeated insertFavorite calls still give
		// true.
		boolean favorite = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return favorite;

	}

	/**
	 * 保存做题详情
	 * 
	 * @param result
	 */
	public static void saveQuestionResult(QuestionResult result) {
		try {
			// A new formatter is created on each call. The timestamp includes seconds, unlike the
			// date-only createTime in insertPaperScore.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String createDate = sdf.format(new Date());
			Object[] params = { result.getPaperScoreId(), result.getQuestionId(),
					result.getResult(), result.getUserAnswer(), result.getUserScore(),
					createDate };
			String sql = "insert into qz_member_paper_question (paperScoreID,questionID,"
					+ "result,userAnswer,userScore,createTime) values (?,?,?,?,?,?) ";
			DbHelper.getInstance().execSQL(sql, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 插入试卷分数
	 * 
	 * @param siteCourseID
	 *            网站课程ID
	 * @param paperScore
	 *            试卷得分
	 * @param paperViewId
	 *            试卷ID
	 * @param userid
	 *            用户ID
	 * @param totalScore
	 *            总分
	 * @param spendTime
	 *            用时
	 * @param centerName
	 *            中心名
	 * @param paperName
	 *            试卷名
	 * @param paperID
	 *            试卷ID
	 * @param subjectId
	 *            科目ID
	 * @return 新记录的ID
	 */
	public static int insertPaperScore(String siteCourseID, int paperScore,
			String paperViewId, String userid, float totalScore,
			int spendTime, String centerName, String paperName, int paperID,
			String subjectId) {
		int id;
		ContentValues cValues = new ContentValues();
		cValues.put("paperviewID", paperViewId);
		cValues.put("siteCourseID", siteCourseID);
		cValues.put("paperScore", paperScore);
		cValues.put("totalScore", totalScore);
		cValues.put("spendTime", spendTime);
		cValues.put("userid", userid);
		// Only the day (yyyy-MM-dd) is stored here, whereas the other inserts in this class store
		// yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String createDate = sdf.format(new Date());
		cValues.put("createTime", createDate);
		cValues.put("centerName", centerName);
		cValues.put("papername", paperName);
		cValues.put("paperid", paperID);

		// subjectId is left out of the row when StringUtil.isNotNull rejects it, so the column
		// gets the table's default.
		if (StringUtil.isNotNull(subjectId)) {
			cValues.put("subjectId", subjectId);
		}

		// The long returned by insert is narrowed to int before being returned as the new record's
		// id.
		id = (int) DbHelper.getInstance().insert("qz_member_paper_score", null,
				cValues);
		return id;
	}

	/**
	 * 保存试卷分数
	 */
	public static int savePaperScore(QuestionInfo info, String userId,
			String subjectid) {
		int id;
		ContentValues cValues = new ContentValues();
		// This is an update-or-insert: rows for this user with the same sync status are
		// overwritten first, and a new row is inserted only when none matched.
		String where = "synstatus = ? and userid = ?";
		String[] params = { info.getSynStatus(), userId };
		cValues.put("paperviewID", info.getPaperViewId());
		cValues.put("siteCourseID", info.getSiteCourseId());
		cValues.put("paperScore", info.getPaperScore());
		cValues.put("totalScore", info.getTotalScore());
		cValues.put("spendTime", info.getSpendTime());
		cValues.put("userid", userId);
		cValues.put("createTime", info.getCreateTime());
		cValues.put("centerName", info.getCenterName());
		cValues.put("synstatus", info.getSynStatus());
		cValues.put("papername", info.getPaperName());
		cValues.put("paperid", info.getPaperId());
		if (StringUtil.isNotNull(subjectid)) {
			cValues.put("subjectId", subjectid);
		}

		long result = DbHelper.getInstance().update("qz_member_paper_score",
				cValues, where, params);
		if (result > 0) {
			// When at least one existing row was updated, the id comes from querySingleInt, which
			// is given the sync status text as its argument.
			id = querySingleInt(info.getSynStatus());
		} else {
			id = (int) DbHelper.getInstance().insert("qz_member_paper_score", null,
					cValues);
		}

		return id;
	}

	/**
	 * 经过SQL查询出单个int类型参数
	 * 
	 * @param sql
	 * @return
	 */
	public static int querySingleInt(String sql) {
		int result = 0;
		try {
			String strSQL = "" + sql;
			Cursor cursor = DbHelper.getInstance().rawQuery(strSQL, null);
			// Only the first column of the first row is read; when there is no row the result is
			// 0.
			result = cursor.moveToNext() ? cursor.getInt(0) : 0;
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 向数据库中插入答案集合出错的标记
	 * 
	 * @param siteCourseID
	 *            网站课程ID
	 * @param chapterID
	 *            章节ID
	 * @param paperViewId
	 *            试卷ID
	 * @param questionID
	 *            试题ID
	 * @param userAnswer
	 *            用户答案
	 * @param userid
	 *            用户ID
	 * 
	 */
	public static void insertQuestionError(String siteCourseID, int chapterID,
			String paperViewId, String questionID,
			String userAnswer, String userid) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createDate = sdf.format(new Date());
		// chapterID is boxed as an Integer. Because resolved is fixed to 0 in the SQL text, there
		// is one fewer placeholder than there are columns.
		Object[] params = { siteCourseID, chapterID, paperViewId, questionID,
				userAnswer, userid, createDate };
		String sql = "insert into qz_member_question_error (sitecourseid,"
				+ "chapterid,resolved,paperviewId,questionID,userAnswer,"
				+ "userid, createTime) values (?,?,0,?,?,?,?,?) ";
		// There is no try/catch here, so database errors reach the caller, unlike in
		// insertFavorite and saveQuestionResult.
		DbHelper.getInstance().execSQL(sql, params);
	}

	/**
	 * 向数据库中插入收藏
	 * 
	 * @param siteCourseID
	 *            网站课程ID
	 * @param chapterID
	 *            章节ID
	 * @param paperViewId
	 *            试卷ID
	 * @param questionID
	 *            试题ID
	 * @param userid
	 *            用户ID
	 * @param syn
	 *            同步状态
	 */
	public static void insertFavorite(String siteCourseID, int chapterID,
			String paperViewId, String questionID, String userid, String syn) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String createDate = sdf.format(new Date());
			Object[] params = { siteCourseID, chapterID, paperViewId,
					questionID, userid, createDate, syn };
			// The method does not check for an existing row, so calling it twice for the same
			// question and user stores two rows; deleteFavorite removes both.
			String sql = "insert into qz_member_fav_ques(sitecourseid,chapterid,"
					+ "paperviewid,questionID,userid,createTime,synstatus) values (?,?,?,?,?,?,?)";
			DbHelper.getInstance().execSQL(sql, params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 查询未同步的收藏
	 * 
	 * @param status
	 *            同步状态
	 * @return
	 */
	public static List<ExamRecordItem> getUnsyncFavorites(String status){
		
		List<ExamRecordItem> list = new ArrayList<ExamRecordItem>();
		
		try {
			// limit 0,100 returns at most the first 100 matching rows per call. Later rows are
			// reached only once earlier rows no longer carry this status.
			String sql = "select siteCourseID, chapterID, questionID from qz_member_fav_ques where synStatus = ? and userID = ? limit 0,100";
			// The user id comes from UserSession at call time rather than from a parameter, and it
			// is read again for each item.
			Cursor cursor = DbHelper.getInstance().rawQuery(sql,new String[]{status, UserSession.getUid()});
			ExamRecordItem item = null;
			while(cursor.moveToNext()){
				item = new ExamRecordItem();
				item.setSiteCourseId(cursor.getString(0));
				item.setChapterId(cursor.getString(1));
				item.setQuestionId(cursor.getString(2));
				item.setUserId(UserSession.getUid());
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * 重置所有收藏的同步状态
	 */
	public static void resetFavSyncStatus(){
		// There is no where clause, so every favorite row of every user gets status "0".
		Object[] param = new Object[]{"0"};
		DbHelper.getInstance().execSQL("update qz_member_fav_ques set synStatus = ?", param);
	}
	
	/**
	 * 取消收藏
	 * 
	 * @param questionID
	 *            试题ID
	 * @param userId
	 *            用户ID
	 */
	public static void deleteFavorite(String questionID, String userId) {
		try {
			Object[] params = { questionID, userId };
			// This removes every row for the question and user pair, including duplicates.
			DbHelper.getInstance()
					.execSQL("delete from qz_member_fav_ques where questionID  = ? and userid = ?",
							params);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 根据答案判断填空题答案的正确性
	 * 
	 * @param questionId
	 *            题目ID
	 * @param userAnswers
	 *            用户答案
	 * @return
	 */
	public static QuestionResult checkAnswerFromDb(String questionId,
			String userAnswers) {
		QuestionResult result = new QuestionResult();
		// The query text is built from questionId alone. From its first row, column 0 is the
		// standard answer, 1 the full score, 2 the question type and 3 the split score.
		String strSQL = "" + questionId;
		Cursor cursor = DbHelper.getInstance().rawQuery(strSQL, null);
		// When there is no row, the result keeps QuestionResult's default values.
		if (cursor.moveToNext()) {
			// This is an exact string match, so order and case matter: "AB" and "BA" differ and
			// are passed to calcScore.
			if (cursor.getString(0).equals(userAnswers)) {
				result.setResult(1);
				result.setUserScore(cursor.getString(1));
			} else {
				result.setResult(0);
				float score = calcScore(cursor.getInt(2),
						cursor.getString(0), userAnswers, cursor.getFloat(1),
						cursor.getFloat(3));
				result.setUserScore(score + "");
			}

		}
		cursor.close();
		return result;
	}

	/**
	 * 根据答案判断非填空题答案的正确性
	 * 
	 * @param targetValue
	 *            答案值
	 * @param question
	 *            ExamPaper对象
	 * @return
	 */
	public static QuestionResult checkAnswer(String targetValue,
			ExamPaper question) {
		QuestionResult result = new QuestionResult();
		// On a match the full score is copied. Otherwise calcScore decides, and the result flag is
		// 0 even when partial credit is given.
		if (question.getAnswer().equals(targetValue)) {
			result.setResult(1);
			result.setUserScore(question.getScore() + "");
		} else {
			float score = calcScore(question.getQuesTypeId(), question.getAnswer(), targetValue,
					question.getScore(), question.getSplitScore());
			result.setUserScore(score + "");
			result.setResult(0);
		}
		return result;
	}

	/**
	 * 根据答案判断填空题答案的正确性（标答由用户填写）
	 * 
	 * @param targetValue
	 *            答案值（未使用）
	 * @param userAnswers
	 *            用户答案
	 * @param question
	 *            ExamPaper对象
	 * @return
	 */
	public static QuestionResult checkAnswerByInput(String targetValue,
			String userAnswers, ExamPaper question) {
		QuestionResult result = new QuestionResult();
		// targetValue is never read; only userAnswers is compared against the stored answer.
		if (question.getAnswer().equals(userAnswers)) {
			result.setResult(1);
			result.setUserScore(question.getScore() + "");
		} else {
			float score = calcScore(question.getQuesTypeId(), question.getAnswer(), userAnswers,
					question.getScore(), question.getSplitScore());
			result.setUserScore(score + "");
			result.setResult(0);
		}
		return result;
	}

	/** 同 checkAnswerByInput */
	public static QuestionResult judgeAnswer(String targetValue,
			String userAnswers, ExamPaper question) {
		return checkAnswerByInput(targetValue, userAnswers, question);
	}

	/** 同 calcScore */
	public static float calculateScore(int chooseType, String rightAnswer,
			String userAnswer, float score, float splitScore) {
		return calcScore(chooseType, rightAnswer, userAnswer, score, splitScore);
	}

	/**
	 * 根据得分规则计算分数
	 * 
	 * @param chooseType
	 *            题目类型
	 * @param rightAnswer
	 *            答案值
	 * @param userAnswer
	 *            用户值
	 * @param score
	 *            分数
	 * @param splitScore
	 *            分隔分数
	 * @return
	 */
	public static float calcScore(int chooseType, String rightAnswer,
			String userAnswer, float score, float splitScore) {
		// The outcome depends only on the type code, the equality of the two strings and the sign
		// of splitScore. Codes 1 to 3 have rules, and any other code scores 0.
		switch (chooseType) {
		// A wrong answer in case 1 neither returns nor breaks, so it falls into case 2 and is
		// scored by the multiple-choice rules.
		case 1: {// 单选
			if (userAnswer.equals(rightAnswer)) {
				return score;
			}
			// 答错时按下面多选的规则计分
		}
		case 2: {// 多选
			if (userAnswer.equals(rightAnswer)) {
				return score;
			} else {
				// A splitScore of 0 or below is returned as the score itself, so 0 means no credit
				// and a negative value acts as a deduction.
				if (splitScore <= 0)// 不允许部分得分
				{
					return splitScore;
				} else// 允许部分得分
				{
					// For each character of the user answer, this counts how many characters of
					// the right answer equal it. With distinct option letters, that is the number
					// of chosen options that are correct.
					int nSplitCount = 0;// 表示用户答案选择的个数在库标准答案中的个数
					for (int i = 0; i < userAnswer.length(); i++) {
						String sChecked = userAnswer.substring(i, i + 1);
						for (int j = 0; j < rightAnswer.length(); j++) {
							String sanswer = rightAnswer.substring(j, j + 1);
							if (sChecked.equals(sanswer))
								nSplitCount++;
						}
					}

					// Partial credit is given only when every chosen option is correct. Example:
					// right "ABC", user "AB", splitScore 0.5, score 2 gives a count of 2, equal to
					// the length of 2, so the result is 0.5 × 2 = 1.0. User "AD" gives a count of
					// 1 against a length of 2, so the result is 0.
					if (nSplitCount == userAnswer.length())// 用户全部选中
					{
						float partialScore = splitScore * nSplitCount;
						// The result is capped at the full score. Example: right "ABCD", user
						// "ABC", splitScore 1, score 2 gives 3 × 1 = 3, which exceeds 2, so the
						// result is 2.
						if (partialScore > score) {
							return score;
						} else {
							return partialScore;
						}
					} else// 否则不得分
					{
						return 0;
					}
				}
			}
		}
		// Every path in case 2 returns, so nothing falls into case 3. On a wrong answer here, a
		// positive splitScore gives 0, while a zero or negative splitScore is returned as the
		// score.
		case 3:
			if (userAnswer.equals(rightAnswer)) {
				return score;
			} else {
				if (splitScore > 0) {
					return 0;
				} else {
					return splitScore;
				}
			}
		}
		return 0;
	}

	/**
	 * 根据题目ID加载ExamPaper
	 * 
	 * @param questionId
	 *            题目ID
	 * @return ExamPaper对象
	 */
	public static ExamPaper loadQuestion(String questionId) {
		ExamPaper question = null;
		Cursor cursor = null;
		try {
			// The object is created before the query, so the method returns a non-null ExamPaper
			// even when the lookup fails or finds no row; its fields then keep their defaults.
			question = new ExamPaper();
			String strSQL = "" + questionId;
			cursor = DbHelper.getInstance().rawQuery(strSQL, null);

			if (cursor.moveToNext()) {
				// Columns are looked up by name, so their order in the query text does not matter.
				question.setQuestionId(cursor.getString(cursor.getColumnIndex("")));
				question.setContent(cursor.getString(cursor.getColumnIndex("content")));
				question.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
				question.setAnalysis(cursor.getString(cursor.getColumnIndex("analysis")));
				question.setQuesTypeId(cursor.getInt(cursor.getColumnIndex("quesTypeID")));
				question.setParentId(cursor.getString(cursor.getColumnIndex("parentID")));
				question.setQuesViewType(cursor.getString(cursor.getColumnIndex("quesViewType")));
				question.setSplitScore(cursor.getFloat(cursor.getColumnIndex("splitScore")));
				question.setScore(cursor.getFloat(cursor.getColumnIndex("score")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		// The options are loaded in a second query even if the first one failed. The same cursor
		// variable is reused after the first finally block closed it.
		try {
			// The option query text is built from questionId with an ascending sequence order
			// appended, so the options come back in sequence order.
			String oSQL = "" + questionId + " order by sequence Asc";
			cursor = DbHelper.getInstance().rawQuery(oSQL, null);
			AnswerItem option;
			List<AnswerItem> options = new ArrayList<AnswerItem>();
			while (cursor.moveToNext()) {
				option = new AnswerItem();
				option.setOptionId(cursor.getInt(cursor.getColumnIndex("")));
				option.setOption(cursor.getString(cursor.getColumnIndex("quesOption")));
				// 选项内容
				option.setValue(cursor.getString(cursor.getColumnIndex("quesValue")));

				options.add(option);
			}
			// setOptions is called only after the loop finishes. If reading throws partway, it is
			// skipped and the question keeps whatever options it had before.
			question.setOptions(options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return question;
	}

	/** 同 loadQuestion */
	public static ExamPaper getQuestion(String questionId) {
		return loadQuestion(questionId);
	}

	/**
	 * 更新做过的题目缓存
	 * 
	 * @param paperViewID
	 *            试卷ID
	 * @param userId
	 *            用户ID
	 * @param questionID
	 *            题目ID
	 * @param state
	 *            做题结果
	 */
	public static void saveDoneQuestion(String paperViewID,
			String userId, String questionID, int state) {
		// Rows are keyed on question and user only, so answering the same question in another
		// paper updates the same row and paperViewID becomes the latest one.
		String whereChecked = "questionID= ? and userid = ?";
		String whereArgs[] = { questionID, userId };
		ContentValues values = new ContentValues();
		values.put("paperViewID", paperViewID);
		values.put("questionID", questionID);
		values.put("userid", userId);
		values.put("result", state);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createDate = sdf.format(new Date());
		values.put("updateTime", createDate);
		long result = DbHelper.getInstance().update("qz_member_done_question",
				values, whereChecked, whereArgs);
		// update returns the number of rows changed; a new row is inserted only when that number
		// is zero or below.
		if (result <= 0) {
			// 没有可更新的记录时插入新记录
			DbHelper.getInstance().insert("qz_member_done_question",
					null, values);

		}
	}

	/**
	 * 根据题目类型 返回名称
	 * 
	 * @param quesTypeID
	 *            题目类型ID
	 * @return
	 */
	public static String getQuestionTypeName(int quesTypeID) {
		String s = "";
		switch (quesTypeID) {
		case 1: {
			s = "";
			break;
		}
		case 2: {
			s = "";
			break;
		}
		case 3: {
			s = "";
			break;
		}
		case 4: {
			s = "";
			break;
		}
		case 5: {
			s = "";
			break;
		}
		}
		return s;
	}

	/**
	 * 經過SQL查詢出單個float類型參數
	 * 
	 * @param sql
	 * @return
	 */
	public static float queryFloat(String sql) {
		float result = 0;
		Cursor cursor = null;
		try {
			String strSQL = "" + sql;
			cursor = DbHelper.getInstance().rawQuery(strSQL, null);
			if (cursor.moveToNext()) {
				// This reads the second column (index 1) of the first row; when there is no row
				// the result stays 0.
				result = cursor.getFloat(1);
			}

		} catch (Exception ex) {
			// Returning from the catch block still runs finally, so the cursor is also closed on
			// failure.
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads the first column of the first row as an int, or 0 when there is no row. Unlike
	 * querySingleInt, this method catches no exceptions, so a failed query reaches the caller.
	 */
	public static int queryCountByPaper(int paperID) {
		int id = 0;
		String strSQL = "" + paperID;
		Cursor cursor = DbHelper.getInstance().rawQuery(strSQL, null);
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

}
