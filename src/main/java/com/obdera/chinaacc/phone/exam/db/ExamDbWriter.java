/*
 * Writes the exam module's local tables through the shared DbHelper instance: centers, papers,
 * paper parts, paper questions, question options and questions. Most save methods first try an
 * update keyed on the row's identifying columns and insert only when no row changed. savePaper
 * always inserts, and sets its isDownload flag from question rows already saved by
 * savePaperQuestion. The delete and reset methods clear rows per course or center, and
 * resetDownloadState removes question rows before clearing the flag.
 */
package com.obdera.chinaacc.phone.exam.db;

import android.content.ContentValues;

import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ChapterInfo;
import com.obdera.chinaacc.phone.exam.entity.ClassInfo;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.SubjectInfo;
import com.obdera.frame.db.DbHelper;

/**
 * 写数据库
 * 
 */
public class ExamDbWriter {
	/** 保存中心记录 */
	public static void saveCenter(PaperInfo info) {
		// The update key is centerID, courseId and userID, so the same center can exist once per
		// course and user.
		String[] keys = new String[3];
		keys[0] = info.getSubjectName();// centerID
		keys[1] = info.getDifficulty();// courseID
		keys[2] = info.getCreateTime();// userID

		ContentValues values = new ContentValues();
		values.put("siteCourseId", info.getStatus());// siteCourseId
		// openStatus and provideUser decide whether ExamDbReader.queryOpenCenters lists the
		// center: it needs 1 and an empty string.
		values.put("openStatus", info.getDuration()); // openStatus
		values.put("centerID", info.getSubjectName());// centerID
		values.put("centerName", info.getYear());// centerName
		values.put("centerYear", info.getArea());// centerYear
		values.put("centerType", info.getPaperType()); // centerType
		values.put("createTime", info.getGrade()); // createTime
		values.put("courseId", info.getDifficulty()); // courseID
		values.put("userID", info.getCreateTime());// userID
		values.put("provideUser", info.getSection());// provideUser
		values.put("sitecwid", info.getCode());// sitecwid

		// If no existing row matches the key, the same values are inserted as a new row.
		int rows = DbHelper.getInstance().update("qz_center", values, "centerID= ? and courseId = ? and userID = ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("qz_center", null, values);
		}
	}

	/** 删除某课程中的所有中心记录 */
	public static void deleteCenter(String courseId, String userId) {
		String[] keys = new String[2];
		keys[0] = courseId; // courseID
		keys[1] = userId; // userID
		DbHelper.getInstance().delete("qz_center", "courseId = ? and userID = ?", keys);
	}

	/** 保存试卷记录 */
	public static void savePaper(QuestionDetail info, String centerId) {
		// The paper id is stored from the sort field, which ExamDbReader.queryPapers reads back
		// into the same field.
		ContentValues values = new ContentValues();
		values.put("paperid", info.getSort()); // paperid
		values.put("chapterID", info.getWordCount());// chapterID
		values.put("sequence", info.getCount());// sequence
		values.put("status", info.getOptionF()); // status
		values.put("paperName", info.getContent()); // paperName
		values.put("paperYear", info.getDifficulty());// paperYear
		values.put("totalScore", info.getOptionE());// totalScore
		values.put("createTime", info.getOptionA()); // createTime
		values.put("centerID", centerId); // centerID
		values.put("paperViewID", info.getAnalysis());// paperViewID
		values.put("paperViewName", info.getSource()); // paperViewName
		values.put("paperOpenStatus", info.getTip()); // paperOpenStatus
		// sequence is put a second time with the same value, so the second put leaves it
		// unchanged.
		values.put("sequence", info.getCount());// sequence
		values.put("quesNum", info.getRightNum()); // quesNum
		values.put("contesttimes", info.getIndex());// contesttimes

		// 是否已经下载题目
		String paperId = info.getSort() + "";
		// A paper whose question rows were saved before it comes out marked downloaded; otherwise
		// it is stored with 0.
		if (ExamDbReader.hasPaperQuestions(paperId, centerId)) {
			values.put("isDownload", "1"); // isDownload
		} else {
			values.put("isDownload", "0"); // isDownload
		}
		// There is no update or existence check, so saving a paper twice for a center gives two
		// rows. deletePapers removes every paper of a center.
		DbHelper.getInstance().insert("qz_paper", null, values);
	}

	/** 删除中心中所有的试卷 */
	public static void deletePapers(String centerId) {
		String[] keys = new String[1];
		keys[0] = centerId;
		// Only qz_paper rows are removed; the center's qz_paper_question rows stay.
		DbHelper.getInstance().delete("qz_paper", "centerID = ?", keys);
	}

	/** 保存篇记录 */
	public static void savePaperPart(SubjectInfo info) {
		// A null part is ignored, with no write.
		if (info == null) {
			return;
		}
		String[] keys = new String[1];
		keys[0] = info.getParentId(); // partID
		ContentValues values = new ContentValues();
		values.put("partID", info.getParentId()); // partID
		values.put("paperID", info.getName()); // paperID
		values.put("partName", info.getRootId()); // partName
		values.put("sequence", info.getCode()); // sequence
		values.put("createTime", info.getTag()); // createTime

		// Keyed on partID alone, so the same part id saved for another paper overwrites that row's
		// paperID.
		int rows = DbHelper.getInstance().update("qz_paper_part", values, "partID= ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("qz_paper_part", null, values);
		}
	}

	/** 保存试卷题目 */
	public static void savePaperQuestion(ChapterInfo info) {
		// The key is questionID, paperID and centerid. ExamDbReader.hasPaperQuestions checks only
		// paperID and centerid, so one such row marks a paper as having questions.
		String[] keys = new String[3];
		keys[0] = info.getParentId(); // questionID
		keys[1] = info.getChapterName(); // paperID
		keys[2] = info.getTitle(); // centerid
		ContentValues values = new ContentValues();
		values.put("questionID", info.getParentId()); // questionID
		values.put("paperID", info.getChapterName()); // paperID
		values.put("partID", info.getChapterCode()); // partID
		values.put("sequence", info.getUnit()); // sequence
		values.put("score", info.getPageCount()); // score
		values.put("createTime", info.getExtra()); // createTime
		values.put("parentID", info.getSortNo()); // parentID
		values.put("centerid", info.getTitle()); // centerid

		// If no row matched the key, a new row is inserted.
		int rows = DbHelper.getInstance().update("qz_paper_question", values,
				"questionID= ? and paperID = ? and centerid = ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("qz_paper_question", null, values);
		}
	}

	/** 删除试卷中的所有题目 */
	public static void deletePaperQuestions(String paperId, String centerId) {
		String[] keys = new String[2];
		keys[0] = paperId;
		keys[1] = centerId;
		DbHelper.getInstance().execSQL("delete from qz_paper_question where paperid = ? and centerid = ?", keys);
	}

	/** 保存题目选项修改记录 */
	public static void saveQuestionOptionUpdate(ClassInfo info) {
		// Shares qz_question_option and its key of questionID and quesValue with
		// saveQuestionOption. This method also writes updateTime, which saveQuestionOption leaves
		// as it was.
		String[] keys = new String[2];
		keys[0] = info.getTeacher(); // questionID
		keys[1] = info.getGrade(); // quesValue
		ContentValues values = new ContentValues();
		values.put("questionID", info.getTeacher()); // questionID
		values.put("quesOption", info.getSchool()); // quesOption
		values.put("quesValue", info.getGrade()); // quesValue
		values.put("sequence", info.getSubject()); // sequence
		values.put("updateTime", info.getClassName()); // updateTime

		int rows = DbHelper.getInstance().update("qz_question_option", values, "questionID= ? and quesValue = ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("qz_question_option", null, values);
		}
	}

	/** 保存题目选项 */
	public static void saveQuestionOption(AnswerItem info) {
		// The question id is turned into a string for the key; the stored column gets the raw
		// value.
		String[] keys = new String[2];
		keys[0] = info.getUserId() + ""; // questionID
		keys[1] = info.getAnalysis(); // quesValue
		ContentValues values = new ContentValues();
		values.put("questionID", info.getUserId()); // questionID
		values.put("quesOption", info.getAnswer()); // quesOption
		values.put("quesValue", info.getAnalysis()); // quesValue
		values.put("sequence", info.getScore()); // sequence

		// An existing option row keeps its updateTime, because this ContentValues has no
		// updateTime entry.
		int rows = DbHelper.getInstance().update("qz_question_option", values, "questionID= ? and quesValue = ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("qz_question_option", null, values);
		}
	}

	public static void saveQuestion(ExamPaper question) {
		// The key is the question's _id, taken from paperId.
		String[] keys = new String[1];
		keys[0] = question.getPaperId() + ""; // questionID
		ContentValues values = new ContentValues();
		values.put("_id", question.getPaperId()); // questionID
		values.put("status", question.getCreateTime()); // status
		values.put("parentID", question.getPaperName()); // parentID
		values.put("quesTypeID", question.getTotalCount()); // quesTypeID
		values.put("quesViewType", question.getTimeLimit()); // quesViewType
		values.put("content", question.getSubjectCode()); // content
		values.put("answer", question.getSectionName()); // answer
		values.put("analysis", question.getSectionName2());// analysis
		values.put("score", question.getChapterName());// score
		values.put("createTime", question.getDescription()); // createTime
		values.put("splitScore", question.getAvgScore()); // splitScore

		// 插入或者修改
		int rows = DbHelper.getInstance().update("qz_question", values, "_id= ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("qz_question", null, values);
		}
	}

	/** 重置该中心下所有试卷的下载状态 */
	public static void resetDownloadState(String centerId) {
		// The center id fills both placeholders, once inside the subquery and once for the outer
		// centerid check.
		String[] keys = new String[2];
		keys[0] = centerId;
		keys[1] = centerId;
		// Question rows are deleted only when their paper belongs to the center and the row's own
		// centerid matches. Without this step, ExamDbReader.queryPapers would find the rows again
		// and set isDownload back to 1.
		DbHelper.getInstance().execSQL(
				"delete from qz_paper_question where paperid in "
						+ "(select a.paperid from qz_paper_question as a inner join qz_paper as b on a.paperid = b.paperid "
						+ "where b.centerid = ? ) and centerid = ?", keys);

		// The flag is cleared only after the question rows are gone, so both tables agree that
		// nothing is downloaded.
		String sql = "update qz_paper set isdownload = 0 where centerid = ?";
		DbHelper.getInstance().execSQL(sql, new Object[] { centerId });
	}

	/**
	 * Moves every center row from oldId to newId, for all users.
	 */
	public static void updateCenterCourseId(String newId, String oldId) {
		String[] keys = new String[2];
		keys[0] = newId;
		keys[1] = oldId;
		DbHelper.getInstance().execSQL("update qz_center set courseid = ? where courseid = ?", keys);
	}
}
