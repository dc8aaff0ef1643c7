/*
 * Reads and writes the app's local course tables through the shared DbHelper. course_user_course
 * holds each user's bought courses, user_subject holds the user's chosen subjects grouped by
 * major, SUBJECT holds course names, and history plus the qz_ tables feed the weekly study
 * statistics. Most writes update the row keyed on its ids and insert a new row when no row
 * changed. The deleted counter ties several methods together: incrementDeleted raises it for a
 * user's courses, the save methods reset it to 0, and listCourses and listCoursesWithSubject hide
 * rows once it reaches 3 and 10. incrementDeleted and listCourses first run ensureDeletedColumn,
 * which adds that column when it is absent.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.DefaultValues;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CourseDao {

	// 查询科目学习时长
	public static double sumStudyHours(String sid, String uid, String dateTime) {
		// Stays 0.0 when the query fails or returns no row; errors are printed and swallowed.
		double hour = 0.0;
		try {
			String sql = "select sum(lastplayposition) from history where subjectid=? and uid=? and historytime > ?";

			Cursor c = DbHelper.getInstance().rawQuery(sql,
					new String[] { sid, uid, dateTime });
			if (c != null) {
				if (c.moveToNext()) {
					// The summed lastplayposition is treated as milliseconds, cut to whole seconds
					// by integer division, then turned into hours rounded to two places: 5,400,000
					// ms gives 5400 s, 5400*100/3600.00/100 = 1.5, formatted as "1.50" and parsed
					// back to 1.5.
					int sum = c.getInt(0);
					if (sum!=0) {
						sum = sum/1000;
					}
					hour = sum* 100 / 3600.00 / 100;
					// The US symbols keep the decimal separator a dot, so Double.parseDouble can
					// read the formatted text back whatever the default locale.
					DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
					hour = Double.parseDouble(df.format(hour));
				}
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hour;
	}
	/**
	 * Counts from the start of the current week as returned by mondayDateTime.
	 */
	public static double sumStudyHours(String sid, String uid) {
		return sumStudyHours(sid, uid, mondayDateTime());
	}

	public static int countDoneQuestions(String sid, String uid,
			String dateTime) {
		// Returns 0 when nothing matches or the query throws; the exception is ignored without a
		// trace.
		int number = 0;
		try {
			// 有效的做题记录
			String sql = "select count(c.questionid) from qz_center as a inner join qz_paper as b "
					+ "on a.centerid = b.centerid inner join qz_member_done_question as c on "
					+ "b.paperviewid = c.paperviewid where a.courseid=? and c.userid=? and c.updatetime > ?";

			// Walks from qz_center to qz_paper by centerid and on to the done-question rows by
			// paperviewid, counting the user's rows for course sid updated after dateTime; each
			// matching row with a non-null questionid counts once.
			Cursor c = DbHelper.getInstance().rawQuery(sql,
					new String[] { sid, uid, dateTime });
			if (c != null) {
				if (c.moveToNext()) {
					number = c.getInt(0);
				}
				c.close();
			}
		} catch (Exception ex) {

		}
		return number;
	}
	// 查询该科目的学习统计，当前周
		public static DefaultValues courseStats(String sid, String uid) {
			// subtitle carries the week's hours and title the question count, both turned into
			// text by concatenation, e.g. 1.5 becomes "1.5" and 12 becomes "12".
			DefaultValues stats = new DefaultValues();
			stats.subtitle = sumStudyHours(sid, uid) + "";
			stats.title = countDoneQuestions(sid, uid) + "";
			return stats;
		}
	public static int countDoneQuestions(String sid, String uid) {
		return countDoneQuestions(sid, uid, mondayDateTime());
	}

	public static String mondayDateTime(){
		Calendar thisWeek = Calendar.getInstance();
		// Fixed-width text in this pattern compares in time order, which is the form passed as the
		// lower bound to the history and question queries.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Day 2 is Monday in Calendar's numbering. The week is taken to start on Monday and the
		// time of day is cleared, so the bound is the start of this week's Monday.
		thisWeek.setFirstDayOfWeek(Calendar.MONDAY);
		thisWeek.set(Calendar.DAY_OF_WEEK, 2);
		thisWeek.set(Calendar.HOUR_OF_DAY, 0);
		thisWeek.set(Calendar.MINUTE, 0);
		thisWeek.set(Calendar.SECOND, 0);
		thisWeek.set(Calendar.MILLISECOND, 0);
		return format.format(thisWeek.getTime());
	}

	public static void replaceCourseId(String eduUserCourseId,
			String sourceUserCourse, String uid) {
		// Moves the user's rows from sourceUserCourse to eduUserCourseId; nothing changes when no
		// row matches, and errors reach the caller.
		String sql = "update course_user_course set courseid = ? where courseid = ? and uid=?";
		DbHelper.getInstance().execSQL(sql,
				new String[] { eduUserCourseId, sourceUserCourse, uid });
	}

	public static boolean isEduCourse(String courseid) {
		boolean isEdu = false;
		if (!TextUtils.isEmpty(courseid)) {
			String courseeduid = "-1";
			try {
				// The lookup matches on courseId alone, so the first row found, for any user,
				// decides. A missing row, an empty value or the text "null" all fall back to "-1",
				// which parseInt reads without throwing and which yields false.
				Cursor c = DbHelper
						.getInstance()
						.rawQuery("select courseeduid from course_user_course where courseId= ?",
								new String[] { courseid });
				while (c.moveToNext()) {
					courseeduid = c.getString(0);
					if (TextUtils.isEmpty(courseeduid)
							|| "null".equalsIgnoreCase(courseeduid)) {
						courseeduid = "-1";
					}
					break;
				}

				// courseeduid 为 294 时视为教育课程
				if (Integer.parseInt(courseeduid) == 294) {
					isEdu = true;
				}
				c.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isEdu;
	}

	public static void incrementDeleted(String uid) {
		try {
			// Runs first so the update does not fail on a table created without the column.
			ensureDeletedColumn();
			// Raises the counter on every course row of the user; a row whose deleted is NULL
			// stays NULL, since NULL+1 is NULL in SQL, and so stays visible to listCourses.
			String sql = "update course_user_course set deleted = deleted+1 where uid = ?";
			DbHelper.getInstance().execSQL(sql, new Object[] { uid });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void ensureDeletedColumn() {
		try {
			// Reads the table's CREATE statement from sqlite_master under either case of its name
			// and looks for the text "deleted" anywhere in it, ignoring case; when the table is
			// absent nothing is done.
			Cursor c = DbHelper
					.getInstance()
					.rawQuery("SELECT  sql FROM sqlite_master where tbl_name='COURSE_USER_COURSE' or tbl_name='course_user_course'",
							null);
			if (c.moveToFirst()) {
				String sql = c.getString(0);
				boolean hasDeletedColumn = sql.toLowerCase().contains("deleted");
				if (!hasDeletedColumn) {
					DbHelper.getInstance().execSQL(
							"alter table course_user_course add column deleted NUMERIC");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getEndDate(String courseid, String uid) {
		// Returns the first matching row's enddate, or "" when the user has no such course.
		String endDate = "";
		Cursor c = DbHelper.getInstance().rawQuery(
				"select enddate from course_user_course where uid=? and courseId=?",
				new String[] { uid, courseid });
		while (c.moveToNext()) {
			endDate = c.getString(0);
			break;
		}
		c.close();
		return endDate;
	}

	// 将用户购买的课程写入数据库
	public static void saveUserCourse(String uid, String cid,
			int enabledownload, String endDate, String boardId, String eduCid, String disporder) {
		String[] arg = new String[] { uid, cid };
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("courseid", cid);
		values.put("downloadOpen", enabledownload);
		values.put("enddate", endDate);
		values.put("boardid", boardId);
		values.put("deleted", 0);
		values.put("courseeduid", eduCid);
		values.put("disporder", disporder);
		// Upsert keyed on uid and courseid: the insert runs only when the update changed no row.
		// deleted is reset to 0, so a course hidden by incrementDeleted shows again in
		// listCourses.
		int updateCount = DbHelper.getInstance().update("course_user_course", values,
				"uid= ? and courseid =?", arg);
		if (updateCount <= 0) {
			DbHelper.getInstance().insert("course_user_course", null, values);
		}

	}

	public static void saveUserCourse(String uid, Video video) {
		// The Video fields carry course columns: title is the course id, keyword the board id,
		// remark the edu id and subtitle the name. listCourses fills a Video back with the same
		// mapping.
		String courseId = video.getTitle();
		String[] arg = new String[] { uid, courseId };
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("courseid", courseId);
		values.put("boardid", video.getKeyword());
		values.put("deleted", 0);
		values.put("courseeduid", video.getRemark());
		values.put("subjectname", video.getSubtitle());
		values.put("enddate", video.getFileUrl()); // 用file_url来表示enddate
		values.put("downloadopen", video.getSequence()); // 用sequence来表示downloadOpen(是否可下载)
		values.put("disporder", video.getPath()); // 用path来表示disporder
		int updateCount = DbHelper.getInstance().update("course_user_course", values,
				"uid= ? and courseid =?", arg);
		if (updateCount <= 0) {
			DbHelper.getInstance().insert("course_user_course", null, values);
		}
	}

	/** Marks a course of the server's list as the user's (the row hasCourse finds), or drops it. */
	public static void setCourseBought(String courseid, String uid, boolean bought) {
		// Unbuying deletes every row for that user and course; buying a course that is already
		// present leaves it as it is.
		if (!bought) {
			DbHelper.getInstance().execSQL("delete from course_user_course where uid = ? and courseid = ?", new Object[] { uid, courseid });
		} else if (!hasCourse(courseid, uid)) {
			// Only uid and courseid are written, so the other columns take their table defaults.
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("courseid", courseid);
			DbHelper.getInstance().insert("course_user_course", null, values);
		}
	}

	/** No course table holds a school id: it is the one the login stored for the user. */
	public static String querySchoolId(String subjectId, String uid) {
		return UserSession.getSchoolId();
	}

	/** Clears the course records (SUBJECT) before the exam list writes them again. */
	public static void clearCourses() {
		DbHelper.getInstance().execSQL("delete from SUBJECT");
	}

	public static boolean hasCourse(String courseid, String uid) {
		boolean has = false;
		Cursor c = DbHelper.getInstance().rawQuery(
				"select * from course_user_course where courseid=? and uid=?",
				new String[] { courseid, uid });
		if (c != null) {
			// True when at least one row for the course and user exists; a null cursor gives
			// false.
			has = c.getCount() > 0 ? true : false;
			c.close();
		}
		return has;
	}

	// 移除任务表中多余科目(无课程对应的科目)
	public static void deleteOrphanSubjects() {
		try {
			// Rows lacking courseID are subjects saved without a course and never linked through
			// CourseStore.linkSubjectCourse.
			String sql = "delete from user_subject where courseID is NULL";
			DbHelper.getInstance().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断是否有本地科目
	public static boolean hasCheckedSubject(String uid) {
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select * from user_subject where userid = ? and checked = 1 and deleted <> 1 ",
						new String[] { uid });
		// In SQL, deleted <> 1 is not true for NULL, so rows whose deleted is NULL are left out
		// along with those marked 1.
		return c != null && c.getCount() > 0;
	}

	// 获取该用户包含的主题科目
	public static ArrayList<Subject> listUserSubjects(String userId) {
		// Rows come ordered by majorSort then subjectSort, so each major's rows sit together. One
		// Subject is built per run of equal majorid, and its Topic list is filled by the rows that
		// follow. Rows (m1,t1),(m1,t2),(m2,t3) give two Subjects, one holding t1 and t2 and one
		// holding t3.
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select majorid,majorname, majorSort, subjectid, subjectname, subjectSort, checked, userid ,courseID from user_subject where userid = ? and deleted <> 1 order by majorSort ,subjectSort ",
						new String[] { userId });
		// -1 matches no group, so the first row opens a new Subject unless its majorid is -1.
		int lastMajorid = -1;
		int majorid;
		ArrayList<Subject> list = new ArrayList<Subject>();
		ArrayList<Topic> topics = new ArrayList<Topic>();
		while (c.moveToNext()) {
			majorid = c.getInt(0);
			if (lastMajorid != majorid) {
				lastMajorid = majorid;
				Subject major = new Subject();
				major.setSubjectCode(c.getString(0));
				major.setSubjectName(c.getString(1));
				major.setSortOrder(c.getInt(2));
				// 创建学科的时候也创建主题科目集合
				topics  = new ArrayList<Topic>();
				major.setTopics(topics);
				list.add(major);
			}
			Topic topic = new Topic();
			topic.setMajorId(majorid);
			topic.setTopicId(c.getString(3));
			topic.setTopicName(c.getString(4));
			topic.setSequence(c.getInt(5));
			topic.setChecked(c.getInt(6) == 1 ? true : false);
			topic.setCourseId(c.getString(8));
			topics.add(topic);

		}
		c.close();
		return list;
	}

	// 保存用户该主题科目
	public static void saveUserSubject(Subject major, Topic topic,
			String uid) {
		// Upsert keyed on major code, topic id and user; deleted is reset to 0, which brings back
		// a row hidden from the listing queries.
		String[] arg = new String[] { major.getSubjectCode(),
				topic.getTopicId(), uid };
		ContentValues values = new ContentValues();
		values.put("majorid", major.getSubjectCode());
		values.put("majorname", major.getSubjectName());
		values.put("majorSort", major.getSortOrder());
		values.put("subjectid", topic.getTopicId());
		values.put("courseID", topic.getCourseId());
		values.put("subjectname", topic.getTopicName());
		values.put("subjectSort", topic.getSequence());
		values.put("userid", uid);
		values.put("deleted", 0);
		// checked is written only when true, so saving an unchecked topic never clears an existing
		// check; setSubjectChecked is what clears it.
		if (topic.getChecked()) {
			values.put("checked", 1);
		}
		int updateCount = DbHelper.getInstance().update("user_subject", values,
				"majorid= ? and subjectid = ? and userid = ?", arg);

		if (updateCount <= 0) {
			DbHelper.getInstance().insert("user_subject", null, values);

		}

	}

	// 设置该用户科目是否选中
	public static void setSubjectChecked(String mid, String uid, boolean checked) {
		String[] arg = new String[] { mid, uid };
		ContentValues values = new ContentValues();
		values.put("checked", checked ? 1 : 0);
		// Matches on subjectid and user only, so the flag changes on that subject under every
		// major of the user.
		DbHelper.getInstance().update("user_subject", values, "subjectid = ? and userid = ?",
				arg);
	}

	// 获取本地化科目的主题科目列表
	public static ArrayList<Video> listCheckedVideos(String uid) {

		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select majorid,majorname, majorSort, subjectid, subjectname, subjectSort, checked, userid ,courseID from user_subject where userid = ? and checked = 1 and deleted <> 1 order by majorSort,subjectSort",
						new String[] { uid });
		ArrayList<Video> list = new ArrayList<Video>();
		while (c.moveToNext()) {
			Video  video = new  Video ();
			// Here the Video fields carry subject columns: title is the subject id, subtitle its
			// name and thumbnail the linked course id.
			video.setTitle(c.getString(3));
			video.setSubtitle(c.getString(4));
			video.setThumbnail(c.getString(8));
			list.add(video);
		}
		c.close();
		return list;
	}

	// 获取本地科目的主题科目
	public static ArrayList<Topic> listCheckedTopics(String uid) {
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select majorid,majorname, majorSort, subjectid, subjectname, subjectSort, checked, userid,courseID from user_subject where userid = ? and checked = 1 and deleted <> 1 order by majorSort,subjectSort",
						new String[] { uid });
		ArrayList<Topic> list = new ArrayList<Topic>();
		while (c.moveToNext()) {
			Topic topic = new Topic();
			topic.setMajorId(c.getInt(0));
			topic.setTopicId(c.getString(3));
			topic.setTopicName(c.getString(4));
			topic.setSequence(c.getInt(5));
			topic.setChecked(c.getInt(6) == 1 ? true : false);
			topic.setCourseId(c.getString(8));
			list.add(topic);
		}
		c.close();
		return list;
	}


	// 获取本地化科目的主题科目种类（学科）
	public static ArrayList<Subject> listCheckedMajors(String uid) {
		// distinct applies to all three columns, so a major stored with different names or sort
		// values appears once per variant.
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select distinct majorid,majorname, majorSort from user_subject where userid = ? and checked = 1 and deleted <> 1 order by majorSort",
						new String[] { uid });
		ArrayList<Subject> list = new ArrayList<Subject>();
		while (c.moveToNext()) {
			Subject major = new Subject();
			major.setSubjectCode(c.getString(0));
			major.setSubjectName(c.getString(1));
			major.setSortOrder(c.getInt(2));
			list.add(major);
		}
		c.close();
		return list;
	}

	// 保存课程记录
	public static void saveSubject(String courseId, String courseName) {
		try {
			// Upsert on cid: the name is replaced when the course exists, otherwise a row is
			// inserted; errors are printed.
			String[] arg = new String[] { courseId};
			ContentValues values = new ContentValues();
			values.put("cid", courseId);
			values.put("name", courseName);
			int updateCount = DbHelper.getInstance().update("SUBJECT", values, "cid= ?",
					arg);
			if (updateCount <= 0) {
				DbHelper.getInstance().insert("SUBJECT", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteSubject(String cid) {
		if (StringUtil.isNotEmpty(cid)) {
			try {
				String sql = "delete from SUBJECT where cid = ?";
				DbHelper.getInstance().execSQL(sql, new String[] { cid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static List<Video> listCoursesWithSubject(String uid) {
		// Joins course names from SUBJECT to the user's bought courses and hides rows whose
		// deleted counter has reached 10, a looser cut than the 3 used by listCourses.
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select a.cid,a.name,b.downloadOpen,b.enddate,b.boardid,b.courseeduid from SUBJECT as a inner join course_user_course as b on a.cid = b.courseid  "
						+ "where (b.deleted<10 or b.deleted is null) and b.uid = ? ",
						new String[] { uid });

		// Stays null when the query returns no row, so callers must check for null rather than an
		// empty list.
		List<Video> list = null;
		if (c.getCount() > 0 && c.moveToFirst()) {
			list = new ArrayList<Video>();
			do {
				Video video = new Video();
				video.setTitle(c.getString(0));
				video.setSubtitle(c.getString(1));
				video.setSequence(c.getInt(2));
				video.setFileUrl(c.getString(3));
				video.setKeyword(c.getString(4));
				video.setRemark(c.getString(5));
				// A course is kept only when DateUtil.isBeforeNow accepts its enddate.
				if (DateUtil.isBeforeNow(c.getString(3))) {
					list.add(video);
				}
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	// 查询该用户所有可看科目
	/** The user's courses as listCourses reads them; an empty list when there are none. */
	public static List<Video> getMyCourses(String uid) {
		List<Video> list = listCourses(uid);
		return list == null ? new ArrayList<Video>() : list;
	}

	public static List<Video> listCourses(String uid) {
		// Runs first because the query filters on deleted.
		ensureDeletedColumn();
		Cursor c = DbHelper
				.getInstance()
				.rawQuery("select b.courseid,b.subjectname,b.boardid,b.courseeduid, b.disporder from course_user_course as b  "
						+ "where (b.deleted<3 or b.deleted is null) and b.uid = ? order by disporder desc ",
						new String[] { uid });
		// null when no row matches; an empty list when rows exist but none has a usable name.
		List<Video> list = null;
		if (c.getCount() > 0 && c.moveToFirst()) {
			list = new ArrayList<Video>();
			do {
				Video video = new Video();
				String name = c.getString(1);
				video.setTitle(c.getString(0));
				video.setSubtitle(name);
				video.setKeyword(c.getString(2));
				video.setRemark(c.getString(3));
				video.setPath(c.getString(4));
				// Rows with an empty name or the text "null" are skipped; these include rows
				// written by setCourseBought, which stores no name.
				if (!TextUtils.isEmpty(name)&&!"null".equals(name)) {
					list.add(video);
				}
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

}
