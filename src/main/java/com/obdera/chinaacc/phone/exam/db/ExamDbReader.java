/*
 * Queries, and in a few places updates, the exam module's local database tables through the shared
 * DbHelper instance, and maps each row onto entity objects whose setters receive the columns by
 * position. Most methods run one parameterized query, walk the cursor and close it. queryPapers
 * also adds per-paper counts from the done, error and favourite tables, and sets a paper's
 * isDownload flag when question rows for it already exist. Score lists come either from the score
 * table or from file names under the external-storage exam_temp folder, and both are sorted newest
 * day first.
 */
package com.obdera.chinaacc.phone.exam.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.phone.exam.entity.ScoreDetail;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.FileSpaceUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 读数据库
 * 
 */
public class ExamDbReader {

	/** 查询开放的中心 */
	public static ArrayList<PaperInfo> queryOpenCenters(String courseId, String uid) {
		// Only centers with openstatus 1 and an empty provideUser for this course and user are
		// returned; saveCenter in ExamDbWriter is what fills these columns.
		ArrayList<PaperInfo> all = new ArrayList<PaperInfo>();
		String sql = "select centerid,centername,siteCourseId,sitecwid from qz_center "
				+ " where openstatus = 1 and courseid = ? and provideUser ='' and userID = ?";
		String[] keys = new String[2];
		keys[0] = courseId;
		keys[1] = uid;
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		while (cursor.moveToNext()) {
			PaperInfo info = new PaperInfo();
			// Columns go in by position: centerid goes into subjectName, centername into year,
			// siteCourseId into status and sitecwid into code. Readers of the result must use
			// those getters.
			info.setSubjectName(cursor.getString(0));
			info.setYear(cursor.getString(1));
			info.setStatus(cursor.getString(2));
			info.setCode(cursor.getString(3));
			// hasDownloadedPaper looks up QZ_PAPER by centerID, so the center id held in
			// subjectName is passed. Author is set to "1" only when at least one paper of the
			// center is marked downloaded; otherwise it keeps its default.
			if (hasDownloadedPaper(info.getSubjectName())) // 是否有下载试卷
			{
				info.setAuthor("1");
			}
			all.add(info);
		}
		cursor.close();
		return all;
	}

	/** 更新成绩表（本地得分和总时间） */
	public static void updatePaperScore(String totalscore, int spendTime, String synstatus) {
		// The WHERE clause filters only on synstatus, so every score row with that status gets the
		// new totalScore and spendTime, whatever its user or paper.
		Object[] objects = new Object[3];
		objects[0] = totalscore;
		objects[1] = spendTime;
		objects[2] = synstatus;
		DbHelper.getInstance().execSQL(
				"update QZ_MEMBER_PAPER_SCORE set totalScore = ?, spendTime = ? where synstatus = ?", objects);
	}

	/** 是否有试卷题目 */
	public static boolean hasPaperQuestions(String paperId, String centerId) {
		// Any query error is printed and the method answers false, so callers cannot tell a
		// failure from a paper with no questions.
		boolean hasQuestions = false;
		Cursor cursor = null;
		try {
			String sql = "select paperID from qz_paper_question where paperID = ? and centerid = ?";
			String[] keys = new String[2];
			keys[0] = paperId;
			keys[1] = centerId;

			cursor = DbHelper.getInstance().rawQuery(sql, keys);
			if (cursor.moveToNext()) {
				hasQuestions = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasQuestions;
	}

	/** 是否有下载试卷 */
	public static boolean hasDownloadedPaper(String centerId) {
		boolean hasCenter = false;
		Cursor cursor = null;
		try {
			// Unlike hasPaperQuestions there is no catch here, so a query error reaches the
			// caller; the finally block still closes the cursor.
			String sql = "select paperID from QZ_PAPER where centerID = ? and isDownload = 1";
			String[] keys = new String[1];
			keys[0] = centerId;

			cursor = DbHelper.getInstance().rawQuery(sql, keys);
			if (cursor.moveToNext()) {
				hasCenter = true;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasCenter;
	}

	/** 保存该试卷已经下载 */
	public static void markPaperDownloaded(String paperId, String centerId) {
		String[] keys = new String[2];
		keys[0] = paperId;
		keys[1] = centerId;
		// Sets the flag that hasDownloadedPaper and queryPapers read; resetDownloadState in
		// ExamDbWriter clears it again.
		DbHelper.getInstance().execSQL("update QZ_PAPER set isDownload = 1 where paperID = ? and centerID = ?", keys);
	}

	/** 查询中心试卷（已下载和未下载都返回）的试卷 */
	public static ArrayList<QuestionDetail> queryPapers(String centerId, String userId) {
		ArrayList<QuestionDetail> all = new ArrayList<QuestionDetail>();
		// Rows come in the stored sequence order. Each paper triggers three further count queries
		// while this cursor is still open.
		String sql = "select paperid,papername,paperviewid,paperviewname,quesnum,contesttimes,isDownload from qz_paper "
				+ "where centerid = ? order by sequence";
		String[] keys = new String[1];
		keys[0] = centerId;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		while (cursor.moveToNext()) {
			QuestionDetail info = new QuestionDetail();
			info.setSort(cursor.getInt(0));
			info.setContent(cursor.getString(1));
			String paperViewId = cursor.getString(2);
			info.setAnalysis(paperViewId);
			info.setSource(cursor.getString(3));
			int quesNum = cursor.getInt(4);
			info.setRightNum(quesNum);

			// The counts are keyed by paperViewId, not paperid. wrongNum is the number not yet
			// done: with quesNum 20 and 5 distinct questions done it becomes 15. blankNum holds
			// the unresolved error count and doneNum holds the favourite count.
			int doneNum = ExamDbReader.countDoneQuestions(userId, paperViewId);
			info.setWrongNum(quesNum - doneNum);
			int errorNum = ExamDbReader.countErrorQuestions(userId, paperViewId);
			info.setBlankNum(errorNum);
			int favNum = ExamDbReader.countFavQuestions(userId, paperViewId);
			info.setDoneNum(favNum);

			info.setIndex(cursor.getInt(5));
			// userAnswer carries the isDownload column, read as a string, so the check below
			// compares it with "1".
			info.setUserAnswer(cursor.getString(6));
			all.add(info);

			// When question rows exist for a paper still marked not downloaded, the stored flag is
			// set to 1. The object already added to the list keeps its old value until the next
			// query.
			if (!"1".equals(info.getUserAnswer())) // 是否有下载试卷
			{
				if (ExamDbReader.hasPaperQuestions(info.getSort() + "", centerId)) {
					ExamDbReader.markPaperDownloaded(info.getSort() + "", centerId); // 保存该试卷已经下载
				}
			}

		}
		cursor.close();
		return all;
	}

	/** 判断是否有章节 */
	public static boolean hasExamParts(String centerId, String userId) {
		boolean hasParts = false;
		// The inner join keeps only papers that have at least one part row, so the answer is true
		// when any paper of the center has a part.
		String sql = "select a._id from qz_paper as a " + "inner join qz_paper_part as b on a.paperid = b.paperid "
				+ "where a.centerid = ? order by a.sequence";
		String[] keys = new String[1];
		keys[0] = centerId;
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		// The cursor is not closed if getCount throws, because there is no finally block here.
		if (cursor.getCount() > 0) {
			hasParts = true;
		}
		cursor.close();

		return hasParts;
	}

	/** 查询成绩 */
	public static ArrayList<QuestionInfo> queryPaperScores(String uid, int start, int end, String subjectId) {
		ArrayList<QuestionInfo> all = new ArrayList<QuestionInfo>();
		// The limit is built from 1-based bounds: start 1 and end 11 give "limit 0 ,10", i.e. the
		// ten newest rows. distinct(_id) does not remove other duplicates, since _id is already
		// unique per row.
		String sql = "select distinct(_id),totalscore,createtime,papername,paperviewid,synstatus, centername, paperid"
				+ " from qz_member_paper_score where userid = ? and subjectId = ? order by createtime desc limit "
				+ (start - 1) + " ," + (end - start);
		String[] keys = new String[2];
		keys[0] = uid;
		keys[1] = subjectId;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		while (cursor.moveToNext()) {
			QuestionInfo info = new QuestionInfo();
			info.setFallbackKey(cursor.getString(0)); // _id
			info.setDifficulty(cursor.getString(1)); // totalscore
			info.setScore(cursor.getString(2)); // createtime
			info.setTip(cursor.getString(3)); // papername
			info.setQuestionTitle(cursor.getString(4)); // paperviewid
			info.setQuestionKey(cursor.getString(5)); // synstatus
			info.setPoint(cursor.getString(6)); // centername
			info.setNote(cursor.getString(7)); // paperid

			all.add(info);
		}
		cursor.close();

		// 按日期排序
		Collections.sort(all, new Comparator<Object>() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public int compare(Object arg0, Object arg1) {
				return compareByDate((QuestionInfo) arg0, (QuestionInfo) arg1);
			}

			@SuppressLint("SimpleDateFormat")
			public int compareByDate(QuestionInfo exam1, QuestionInfo exam2) {
				// Scores are compared by the createtime string stored in the score field, read as
				// yyyy-MM-dd. A newer or equal date sorts first. If either date fails to parse, 1
				// is returned and the order between those two is left as the sort makes it.
				int b = 1;
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
					Date date1 = f.parse(exam1.getScore());
					Date date2 = f.parse(exam2.getScore());
					if ((date1.getTime() - date2.getTime()) >= 0) {
						b = -1;
					} else {
						b = 1;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return b;
			}
		});
		return all;
	}

	/** 查询本地临时考试记录 */
	public static ArrayList<QuestionInfo> queryLocalExamFiles(String subjectId) {
		ArrayList<QuestionInfo> all = new ArrayList<QuestionInfo>();
		try {
			if (FileSpaceUtil.isSdCardAvailable()) {
				String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
				String dir = sdDir + ConfigManager.getInstance().getProperties().getProperty("downloadpath")
						+ "/exam_temp";
				// Files are looked for under exam_temp, then the session uid with a leading
				// underscore, then subjectId.
				File root = new File(dir + "/_" + UserSession.getUid() + "/" + subjectId);
				if (root.exists() && root.isDirectory()) {
					// If listing fails and list() returns null, the loop throws. The catch below
					// prints the error, and the list keeps whatever was added before.
					String[] files = root.list();
					for (String name : files) {
						String[] fields = name.split("_");
						// Names with fewer than six underscore-separated parts are skipped. For
						// "a_b_c_d_e_f", tip is a, questionTitle is b, note is c, point is d,
						// userAnswer is e and questionType is f.
						if (fields.length >= 6) {
							// The path is rebuilt from the first six parts only, so any extra
							// parts in the name are dropped. The date then comes from that file.
							String path = root.getPath() + "/" + fields[0] + "_" + fields[1] + "_" + fields[2] + "_" + fields[3] + "_"
									+ fields[4] + "_" + fields[5];
							File file = new File(path);

							QuestionInfo info = new QuestionInfo();
							// The score field holds the file's last-modified day, so the
							// comparator below can sort these entries the same way as
							// queryPaperScores sorts database rows.
							info.setScore(formatFileDate(file));

							info.setTip(fields[0]);
							info.setQuestionTitle(fields[1]);
							info.setNote(fields[2]);
							info.setPoint(fields[3]);

							info.setUserAnswer(fields[4]);
							info.setQuestionType(fields[5]);
							all.add(info);
						}

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 按日期排序
		Collections.sort(all, new Comparator<Object>() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public int compare(Object arg0, Object arg1) {
				return compareByDate((QuestionInfo) arg0, (QuestionInfo) arg1);
			}

			@SuppressLint("SimpleDateFormat")
			public int compareByDate(QuestionInfo exam1, QuestionInfo exam2) {
				int b = 1;
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
					Date date1 = f.parse(exam1.getScore());
					Date date2 = f.parse(exam2.getScore());
					if ((date1.getTime() - date2.getTime()) >= 0) {
						b = -1;
					} else {
						b = 1;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return b;
			}
		});
		return all;
	}

	/** 格式化日期 */
	@SuppressLint("SimpleDateFormat")
	public static String formatFileDate(File f) {
		// Takes the file's last-modified time and formats only the day part, yyyy-MM-dd, in the
		// device's default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(f.lastModified());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(cal.getTime());
	}

	/** 统计做题数量 */
	public static int countDoneQuestions(String userId, String paperViewId) {
		int doneCount = 0;
		Cursor cursor = null;
		try {
			// Each question counts once, however many times it was answered. The counts here and
			// in the two methods below are keyed by paperViewId and user.
			String sql = "select count(distinct(questionid)) from qz_member_done_question "
					+ "where paperviewid = ? and userid = ?";
			String[] keys = new String[2];
			keys[0] = "" + paperViewId;
			keys[1] = userId;

			cursor = DbHelper.getInstance().rawQuery(sql, keys);
			if (cursor.moveToNext()) {
				doneCount = cursor.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// On a query error the count stays 0, which queryPapers then treats as nothing done.
		return doneCount;
	}

	/** 统计做错的数量 */
	public static int countErrorQuestions(String userId, String paperViewId) {
		int count = 0;
		// Only errors with resolved = 0 are counted. This method has no try or finally, so a query
		// error reaches the caller with the cursor left open.
		String sql = "select count(distinct(questionid)) from qz_member_question_error "
				+ "where resolved = 0 and paperviewid = ? and userid = ?";
		String[] keys = new String[2];
		keys[0] = "" + paperViewId;
		keys[1] = userId;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/** 统计收藏的数量 */
	public static int countFavQuestions(String userId, String paperViewId) {
		int count = 0;
		// Distinct question ids, so a question favourited twice counts once.
		String sql = "select count(distinct(questionid)) from qz_member_fav_ques where paperviewid = ? and userid = ?";
		String[] keys = new String[2];
		keys[0] = "" + paperViewId;
		keys[1] = userId;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	/** 以逗号拼接用户成绩记录的同步状态 */
	public static String joinSyncStatuses(String uid) {
		String statuses = "";
		StringBuffer sb = new StringBuffer();
		String sql = "select synstatus from qz_member_paper_score where userid = ? and synstatus is not null";
		String[] keys = new String[1];
		keys[0] = uid;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		while (cursor.moveToNext()) {
			// A comma is added after each status and the last one is removed. Rows "a" and "b"
			// give "a,b"; with no rows the result is an empty string.
			sb.append(cursor.getString(0) + ",");
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		statuses = sb.toString();
		cursor.close();

		return statuses;
	}

	/** 查询用户已做次数 */
	public static int queryDoneTimes(int centerId, int paperId) {
		int doneCount = 0;
		// The parameters are in the order centerId, paperId, unlike hasDoneTimesRecord and
		// insertDoneTimes. The method returns 0 when no row exists.
		String sql = "select doneTimes from QZ_PAPER_DONETIMES where paperID = ? and centerID = ?";
		String[] keys = new String[2];
		keys[0] = "" + paperId;
		keys[1] = "" + centerId;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		if (cursor.moveToNext()) {
			doneCount = cursor.getInt(0);
		}
		cursor.close();
		return doneCount;
	}

	/** 判断是否该有此中中心试卷的做题次数记录 */
	public static boolean hasDoneTimesRecord(int paperId, int centerId) {
		boolean hasRecord = false;
		// Answers whether a row exists for this pair; insertDoneTimes adds one starting at 0.
		String sql = "select * from QZ_PAPER_DONETIMES where paperID = ? and centerID = ?";
		String[] keys = new String[2];
		keys[0] = "" + paperId;
		keys[1] = "" + centerId;

		Cursor cursor = DbHelper.getInstance().rawQuery(sql, keys);
		if (cursor.moveToNext()) {
			hasRecord = true;
		}
		cursor.close();
		return hasRecord;
	}

	/** 插入试卷做题记录 */
	public static void insertDoneTimes(int paperId, int centerId) {
		String[] keys = new String[2];
		keys[0] = "" + paperId;
		keys[1] = "" + centerId;
		// Inserts without checking for an existing row, so calling it twice leaves two rows for
		// the same pair.
		DbHelper.getInstance().execSQL("insert into QZ_PAPER_DONETIMES(paperID, centerID, doneTimes) values (?,?,0)",
				keys);
	}

	/** 更新做题记录（记录做题次数在本地数据库） */
	public static void updateDoneTimes(int centerId, int paperId, int doneTimes) {
		Object[] objects = new Object[3];
		objects[0] = doneTimes;
		objects[1] = paperId;
		objects[2] = centerId;
		// Only existing rows change. A pair with no row, as created by insertDoneTimes, is left
		// without one.
		DbHelper.getInstance().execSQL(
				"update QZ_PAPER_DONETIMES set doneTimes = ? where paperID = ? and centerID = ?", objects);
	}

	/** 从数据库中查询考试记录 */
	public static ScoreDetail queryExamRecord(String paperScoreId, String userId) {
		Cursor cursor = null;
		ScoreDetail info = null;
		try {
			// Returns null when no row matches, so callers must check before use.
			String sql = "select quesAnswerNum,quesRightNum,quesTotalNum,totalScore,totalTime from exam_record "
					+ "where paperScoreID = ? and userID = ?";
			String[] keys = new String[2];
			keys[0] = paperScoreId;
			keys[1] = userId;

			cursor = DbHelper.getInstance().rawQuery(sql, keys);
			if (cursor.moveToNext()) {
				info = new ScoreDetail();
				info.setTotalCount(cursor.getInt(0));
				info.setRightCount(cursor.getInt(1));
				// wrongCount receives quesTotalNum, and saveExamRecord writes it back to the same
				// column.
				info.setWrongCount(cursor.getInt(2));
				info.setResultText(cursor.getString(3));
				info.setRank(cursor.getInt(4));
				// The lookup keys are stored in examName and createTime so that saveExamRecord can
				// use this object directly as its update key.
				info.setExamName(paperScoreId);
				info.setCreateTime(userId);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/** 保存考试记录到数据库 */
	public static void saveExamRecord(ScoreDetail info) {
		String[] keys = new String[2];
		keys[0] = info.getExamName();
		keys[1] = info.getCreateTime();

		ContentValues values = new ContentValues();
		values.put("quesAnswerNum", info.getTotalCount());
		values.put("quesRightNum", info.getRightCount());
		values.put("quesTotalNum", info.getWrongCount());
		values.put("totalScore", info.getResultText());
		values.put("totalTime", info.getRank());
		values.put("userID", info.getCreateTime());
		values.put("paperScoreID", info.getExamName());

		// Updates the row matching paperScoreID and userID, taken from examName and createTime. If
		// no row was changed, a new row is inserted with the same values, keeping one row per key.
		int rows = DbHelper.getInstance().update("exam_record", values, "paperScoreID = ? and userID = ?", keys);
		if (rows <= 0) {
			DbHelper.getInstance().insert("exam_record", null, values);
		}
	}
}
