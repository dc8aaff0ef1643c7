/*
 * Reads and writes local SQLite rows describing courseware for a course and user, spread over
 * three tables: CWARE, cware_detail and course_user_cware. The three save methods each try an
 * update on their key columns and insert only when no row changed, so saving again refreshes a row
 * rather than duplicating it. The read methods join all three tables and filter by user, deleted
 * count, specialflag and enddate to build menu lists. getCourseChapters chooses between a
 * year-grouped list and a single "视频" list based on UserSession. markCwareDeleted and the list
 * readers call ensureDeletedColumn first so that an older table gains the deleted column before it
 * is used.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 分析获取课件列表的数据
 * 
 */

public class CourseCwareDao {

	/**
	 * 将用户该课程的deleted计数加1
	 * 
	 * @param uid
	 * @param courseId
	 */
	public static void markCwareDeleted(String uid, String courseId) {
		// The column is added first because the update below names deleted and needs that column
		// to exist.
		ensureDeletedColumn();
		try {
			// Each call raises the count by one for every cware row of this user and course.
			// buildChapterList hides rows once the count reaches 3 and getVideoChapters once it
			// reaches 10, so three calls hide the cware from the year list but not from the video
			// list.
			String sql = "update course_user_cware set deleted = deleted+1 where uid = ? and courseid = ?";
			DbHelper.getInstance().execSQL(sql, new Object[] { uid, courseId });
		} catch (Exception e) {
			// Failures are printed and swallowed, so callers get no signal when the count was not
			// changed.
			e.printStackTrace();
		}
	}

	/**
	 * 表中缺少deleted字段时增加该字段
	 */
	public static void ensureDeletedColumn() {
		try {
			// The table name is matched in either case, since the create statement kept in
			// sqlite_master holds the name as it was written.
			String sql = "SELECT sql FROM sqlite_master where tbl_name='COURSE_USER_CWARE' or tbl_name='course_user_cware'";
			Cursor c = DbHelper.getInstance().rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				// Only the first matching row is read, and lowering the case lets "DELETED" or
				// "Deleted" in the schema count as present.
				String createSql = c.getString(0).toLowerCase();
				if (!createSql.contains("deleted")) {
					// The column is added with no default, so existing rows get null; the readers
					// treat null like zero through "deleted is null".
					DbHelper.getInstance().execSQL("ALTER TABLE COURSE_USER_CWARE add column deleted NUMERIC");
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户Cware信息
	 * 
	 * @param uid
	 * @param cId
	 * @param cwId
	 * @param studyTime
	 * @param mobileopen
	 * @param enddate
	 * @param downloadopen
	 */
	public static void saveUserCware(String uid, String cId, String cwId, String studyTime, String mobileopen,
			String enddate, int downloadopen) {
		// The key is user, course and cwId together, so one cware can have its own row for each
		// user and course.
		String whereClause = "uid= ? and courseid = ? and cwId = ?";
		String[] whereValues = { uid, cId, cwId };

		ContentValues value = new ContentValues();
		value.put("uid", uid);
		value.put("courseid", cId);
		value.put("cwId", cwId);
		value.put("studyTime", studyTime);
		value.put("mobileopen", mobileopen);
		value.put("enddate", enddate);
		value.put("downloadopen", downloadopen);
		// Writing 0 here also resets the count on update, so saving again brings back cware that
		// markCwareDeleted had hidden.
		value.put("deleted", 0); // 默认值是0

		// update returns the number of rows changed; 0 means no row had this key, so the row is
		// inserted instead.
		int result = DbHelper.getInstance().update("course_user_cware", value, whereClause, whereValues);
		if (result <= 0) {
			DbHelper.getInstance().insert("course_user_cware", null, value);
		}
	}

	/**
	 * 获取课件对应的版块ID
	 * 
	 * @param cwId
	 * @return boardId
	 */
	public static String getBoardId(String cwId) {
		String[] values = new String[] { cwId };
		String sql = "select boardid from cware_detail where CwID = ?";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, values);
		// The result is an empty string when no detail row exists for cwId; when several rows
		// match, only the first is read.
		String boardId = "";
		if (cursor.moveToNext()) {
			boardId = cursor.getString(0);
		}
		cursor.close();
		return boardId;

	}

	/**
	 * 保存/更新 课件的基本信息
	 * 
	 * @param courseId
	 * @param cwareInfo
	 * @param cwareCourseId
	 */
	public static void saveCware(String courseId, CwareInfo cwareInfo, String cwareCourseId) {
		String cwareId = cwareInfo.getCwareId();
		String cwareName = cwareInfo.getCwareName();
		String cwId = cwareInfo.getCwId();
		String cwareUrl = cwareInfo.getCwareUrl();
		String mobileopen = cwareInfo.getMobileOpen();
		// The current time is stamped on every save, whether the row is updated or inserted.
		String updateTime = DateUtil.formatDateTime(new Date());
		String[] whereValues = new String[] { cwareId, courseId, cwareCourseId };
		String whereClause = "_id = ? and cid = ? and cwarecourseid=?";

		ContentValues value = new ContentValues();
		value.put("cid", courseId);
		value.put("_id", cwareId);
		value.put("CwareName", cwareName);
		value.put("CwID", cwId);
		value.put("CwareUrl", cwareUrl);
		value.put("UpdateTime", updateTime);
		value.put("mobileopen", mobileopen);

		value.put("queNum", cwareInfo.getQueNum());
		value.put("datNum", cwareInfo.getDatNum());

		value.put("cwarecourseid", cwareCourseId);

		// Rows are keyed by cware id, course id and cwarecourseid together. The same cware under
		// another cwarecourseid becomes a separate row.
		int result = DbHelper.getInstance().update("CWARE", value, whereClause, whereValues);
		// As in saveUserCware, a row is inserted only when no row with this key was updated.
		if (result <= 0) {
			DbHelper.getInstance().insert("CWARE", null, value);
		}
	}

	/**
	 * 得到课程列表
	 * 
	 * @param courseId
	 * @param uid
	 * @return List<CwareList>
	 */
	public static List<CwareList> getCourseChapters(String courseId, String uid) {
		List<CwareList> list;
		// In the special-subject case the result is one flat "视频" menu ordered by class sequence;
		// otherwise cware is grouped by year.
		if (UserSession.isSpecialSubject()) {
			list = getVideoChapters(courseId, uid);
		} else {
			list = buildChapterList(courseId, uid);
		}
		return list;
	}

	/**
	 * 得到课程列表加载默认的直播课件信息
	 * 
	 * @param courseId
	 * @param uid
	 * @return List<CwareList>
	 */
	public static List<CwareList> buildChapterList(String courseId, String uid) {
		ensureDeletedColumn();
		Cursor cursor = null;
		List<CwareList> cwareLists = new ArrayList<CwareList>();
		List<CwareInfo> childList = new ArrayList<CwareInfo>();
		CwareList cwareList = new CwareList();
		String sql;
		String[] values = null;

		// 得到课程的开课年限
		List<String> yearList = getCwYears(courseId, uid);

		if (null != yearList) {

			// firstTime stays true while menus are built one per year. Once any cware has cover
			// "0", it turns false for the rest of the loop, so later years keep adding into the
			// same cwareList and childList.
			boolean firstTime = true;
			try {
				// 按年限分组;一旦有课件的cover为"0",之后的课件都合并到同一个一级菜单中
				for (int i = 0; i < yearList.size(); i++) {

					// 为循环所有年限,重新实例化一级菜单
					if (firstTime) {
						cwareList = new CwareList();
						childList = new ArrayList<CwareInfo>();
					}
					// 开课年限
					String year = yearList.get(i);
					// In merged mode the name is overwritten for each year and is finally replaced
					// by "视频" after the loop.
					cwareList.setName(year);
					// A row is kept only if it has a matching user row and deleted is below 3 or
					// null. Grouping by cwarecourseid and cwId collapses duplicates, and sorting
					// by mobileopen descending puts open items first.
					sql = "select           (b.cwId),"
							+ "b.cid,"
							+ "b._id,"
							+ "b.CwareUrl,"
							+ "b.cwarename,"
							+ "a.CwYear,"
							+ "a.CwClassName,"
							+ "a.teacherName,"
							+ "a.boardid,"
							+ "a.siteCourseid,"
							+ "a.cwareImg,"
							+ "b.mobileopen,"
							+ "c.enddate,"
							+ "c.downloadopen,"
							+ "a.progress,"
							+ "a.specialflag,"
							+ "a.isMobileClass,"
							+ "a.classOrder,"
							+ "a.courseOpenExplain,"
							+ "a.courseOpenState,"
							+ "a.mobileTitle,"
							+ "a.openTime,"
							+ "a.homeShowYear,"
							+ "a.cwaretitle"
							+ " from "
							+ "cware_detail"
							+ " as a"
							+ " inner join "
							+ "CWARE"
							+ " as b"
							+ " on a.CwID=b.cwID and a.cwarecourseid=b.cwarecourseid"
							+ " inner join "
							+ "course_user_cware"
							+ " as c"
							+ " on b.cwId=c.cwID and b.cid=c.courseid"
							+ " where b.cid in(?) and c.uid=? and a.CwYear = ? and  (c.deleted<3 or c.deleted is null) "
							+ " group by a.cwarecourseid,b.cwId order by c.mobileopen desc,a.classOrder asc";

					values = new String[] { courseId, uid, year };
					cursor = DbHelper.getInstance().rawQuery(sql, values);
					// Column indexes follow the select list: 0 is cwId through 21 openTime, 22 is
					// homeShowYear (read as cover) and 23 is cwaretitle.
					while (cursor.moveToNext()) {
						CwareInfo info = new CwareInfo();
						info.setCwId(cursor.getString(0));
						info.setCid(cursor.getString(1));
						info.setCwareId(cursor.getString(2));
						info.setCwareUrl(cursor.getString(3));
						info.setCwareName(cursor.getString(4));
						info.setMobileOpen(cursor.getString(11));
						info.setYearName(cursor.getString(5));
						info.setCwareClassName(cursor.getString(6));
						info.setTeacherName(cursor.getString(7));
						info.setBoardId(cursor.getString(8));
						info.setBoardId2(cursor.getString(9));
						info.setCwareImg(cursor.getString(10));
						String enddate = cursor.getString(12);
						info.setEndDate(enddate);
						info.setDownloadable(cursor.getInt(13));
						// Any exception while reading progress is printed, and the row is still
						// processed.
						try {
							info.setDuration(cursor.getDouble(14));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// specialflag 2 is never shown in this list.
						int specialFlag = cursor.getInt(15);
						info.setMobileClass(cursor.getInt(16));
						info.setClassOrder(cursor.getInt(17));
						info.setCourseOpenExplain(cursor.getString(18));
						info.setCourseOpenState(cursor.getString(19));
						info.setSpecialFlag(specialFlag);
						info.setMobileTitle(cursor.getString(20));
						info.setOpenTime(cursor.getString(21));
						info.setCover(cursor.getString(22));
						info.setCwareTitle(cursor.getString(23));

						// cover为"0"时改为合并到同一个一级菜单
						if (info.getCover().equalsIgnoreCase("0") && firstTime) {
							firstTime = false;
						}

						// enddate 过期的课件不展示,不应进入childList中
						if (specialFlag != 2
								&& (TextUtils.isEmpty(enddate) || "null".equals(enddate) || DateUtil
										.isBeforeNow(enddate))) {
							childList.add(info);
						}

					}

					// A year's menu is added only when it kept some cware and merging has not
					// begun. For example, for years 2023 and 2022 with a cover "0" row in 2022,
					// the result is a 2023 menu plus one "视频" menu holding the 2022 rows.
					if (null != childList) {
						if (!childList.isEmpty()) {
							if (firstTime) {
								cwareList.setCwares(childList);
								cwareLists.add(cwareList);
							}
						}
					}
				}
				// 合并的课件放入名为"视频"的一级菜单
				if (!firstTime) {
					cwareList.setName("视频");
					cwareList.setCwares(childList);
					cwareLists.add(cwareList);
				}

				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				// If an exception occurs midway, the menus built so far are still returned.
				e.printStackTrace();
			}
		}
		return cwareLists;
	}

	/**
	 * 获取用户在该课程下未过期的课件(specialflag为空或为2)
	 * 
	 * @param courseId
	 * @param uid
	 * @return 课件列表
	 */
	public static List<CwareInfo> getCwareList(String courseId, String uid) {
		Cursor cursor;
		List<CwareInfo> cwareLists = new ArrayList<CwareInfo>();
		ensureDeletedColumn();
		try {
			// This query has no deleted or year filter, and distinct applies across all the
			// selected columns.
			String sql = "select distinct(b.cwId),"
					+ "b.cid,"
					+ "b.cwarename,"
					+ "c.enddate,"
					+ "a.specialflag,"
					+ "b.mobileopen from "
					+ "cware_detail"
					+ " as a"
					+ " inner join "
					+ "CWARE"
					+ " as b"
					+ " on a.CwID=b.cwID and b.cid=?"
					+ " inner join "
					+ "course_user_cware"
					+ " as c"
					+ " on b.cwId=c.cwID and b.cid=c.courseid and c.uid=?";
			String[] values = new String[] { courseId, uid };
			cursor = DbHelper.getInstance().rawQuery(sql, values);
			while (cursor.moveToNext()) {
				String specialFlag = cursor.getString(4);
				// Unlike the chapter lists, only rows whose specialflag is empty or "2" are kept
				// here.
				if (StringUtil.isEmpty(specialFlag) || "2".equals(specialFlag)) {
					CwareInfo info = new CwareInfo();
					info.setCwId(cursor.getString(0));
					info.setCid(cursor.getString(1));
					info.setBoardId(cursor.getString(2).trim());
					info.setMobileOpen(cursor.getString(5));

					String enddate = cursor.getString(3);
					info.setEndDate(enddate);
					// This end-date test is the negation of the one in the chapter lists, so the
					// same rows pass; continue skips the failing ones.
					if (!TextUtils.isEmpty(enddate) && !"null".equals(enddate) && !DateUtil.isBeforeNow(enddate))
						continue;
					cwareLists.add(info);

				}
			}

			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cwareLists;
	}

	public static List<String> getCwYears(String courseId, String uid) {
		List<String> list = new ArrayList<String>();
		// The years are sorted descending, which fixes the order of menus in buildChapterList.
		String sql = "select distinct(a.CwYear)" + " from " + "cware_detail" + " as a"
				+ " inner join " + "CWARE" + " as b" + " on a.CwID=b.cwID"
				+ " inner join " + "course_user_cware" + " as c"
				+ " on b.cwId=c.cwID and b.cid=c.courseid"
				+ " where b.cid in(?) and c.uid=?"
				+ " order by a.CwYear desc";
		String[] values = new String[] { courseId, uid };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, values);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据cwid判断该课件的类型: 1 只有queNum, 2 只有datNum, 3 两者都有, 其余为0
	 * 
	 * @param cwID
	 * @return
	 */
	public static int getCwareType(String cwID) {
		int cwareType = 0;

		try {
			int queNum = 0;
			int datNum = 0;
			String sql = "select queNum,datNum from cware where CwID=? ";
			String[] values = new String[] { cwID };
			Cursor cursor = DbHelper.getInstance().rawQuery(sql, values);
			// If several CWARE rows share the CwID, the counts from the last row read win; with no
			// rows, both stay 0 and the type is 0.
			while (cursor.moveToNext()) {
				queNum = cursor.getInt(0);
				datNum = cursor.getInt(1);
			}
			cursor.close();

			// For example, queNum 5 with datNum 0 gives 1, 0 with 3 gives 2, and 5 with 3 gives 3.
			if (queNum == 0) {
				if (datNum != 0) {
					cwareType = 2;
				}
			} else {
				if (datNum == 0) {
					cwareType = 1;
				} else {
					cwareType = 3;
				}
			}
			return cwareType;
		} catch (Exception e) {
			// On any query error, the type stays at its initial 0.
			return cwareType;
		}

	}

	/**
	 * 单科得到课程课件列表加载单一的视频信息
	 * 
	 * @param cId
	 *            课程id
	 * @param uid
	 *            用户id
	 */
	public static List<CwareList> getVideoChapters(String cId, String uid) {
		Cursor cursor;
		List<CwareList> cwareLists = new ArrayList<CwareList>();
		ensureDeletedColumn();
		try {
			CwareList cwareList = new CwareList();
			cwareList.setName("视频");

			// Unlike buildChapterList, all years go into one list. The join on class_sequence
			// drops cware without a matching class id, and rows stay listed until deleted reaches
			// 10.
			String sql = "select distinct(b.cwId),"
					+ "b.cid,"
					+ "b._id,"
					+ "b.CwareUrl,"
					+ "b.cwarename,"
					+ "a.CwYear,"
					+ "a.CwClassName,"
					+ "a.teacherName,"
					+ "a.boardid,"
					+ "a.siteCourseid,"
					+ "a.cwareImg,"
					+ "b.mobileopen,"
					+ "c.enddate,"
					+ "c.downloadopen,"
					+ "a.progress,"
					+ "a.specialflag"
					+ " from "
					+ "cware_detail"
					+ " as a"
					+ " inner join "
					+ "CWARE"
					+ " as b"
					+ " on a.CwID=b.cwID"
					+ " inner join "
					+ "course_user_cware"
					+ " as c"
					+ " on b.cwId=c.cwID and b.cid=c.courseid"
					+ " inner join  class_sequence as d on a.cwareClassID=d.id where b.cid in(?) and c.uid=?  and  (c.deleted<10 or c.deleted is null) order by c.mobileopen desc,d.sequence asc";

			String[] values = new String[] { cId, uid };
			cursor = DbHelper.getInstance().rawQuery(sql, values);
			List<CwareInfo> childList = new ArrayList<CwareInfo>();
			// The field mapping differs from buildChapterList: here the year, class name, teacher
			// and board columns go into description, title, author and note.
			while (cursor.moveToNext()) {
				CwareInfo info = new CwareInfo();
				info.setCwId(cursor.getString(0));
				info.setCid(cursor.getString(1));
				info.setCwareId(cursor.getString(2));
				info.setUrl(cursor.getString(3));
				info.setBoardId(cursor.getString(4));
				info.setMobileOpen(cursor.getString(11));
				info.setDescription(cursor.getString(5));
				info.setTitle(cursor.getString(6));
				info.setAuthor(cursor.getString(7));
				info.setNote(cursor.getString(8));
				info.setRemark(cursor.getString(9));
				info.setCwareImg(cursor.getString(10));
				String enddate = cursor.getString(12);
				info.setEndDate(enddate);
				info.setSequence(cursor.getInt(13));
				try {
					info.setDuration(cursor.getDouble(14));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The filter matches buildChapterList: specialflag 2 is dropped, and the end date
				// must be empty, "null", or pass DateUtil.isBeforeNow.
				int specialFlag = cursor.getInt(15);
				// enddate 过期的课件不展示,不应进入childList中
				if (specialFlag != 2
						&& (TextUtils.isEmpty(enddate) || "null".equals(enddate) || DateUtil.isBeforeNow(enddate))) {
					childList.add(info);
				}
			}
			// When no row passes the filter, the result is an empty list rather than an empty "视频"
			// menu.
			if (null != childList) {
				if (!childList.isEmpty()) {
					cwareList.setCwares(childList);
					cwareLists.add(cwareList);
				}
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cwareLists;
	}

	/**
	 * 保存课件细节
	 * 
	 * @param cwareInfo
	 * @param cwareCourseId
	 */
	public static void saveCwareDetail(CwareInfo cwareInfo, String cwareCourseId) {
		// Rows are keyed by CwID and cwarecourseid, the same pair buildChapterList uses to join
		// with CWARE.
		String whereClause = "CwID = ?" + "and cwarecourseid=?";
		String cwId = cwareInfo.getCwId();
		String[] values = new String[] { cwId, cwareCourseId };
		ContentValues value = new ContentValues();
		value.put("CwID", cwId);
		value.put("CwYear", cwareInfo.getCwYear());
		value.put("CwClassName", cwareInfo.getCwClassName());
		value.put("teacherName", cwareInfo.getTeacherName());
		value.put("boardid", cwareInfo.getBoardId());
		value.put("siteCourseid", cwareInfo.getBoardId());
		value.put("cwareImg", cwareInfo.getCwareImg());
		value.put("cwareClassID", cwareInfo.getCwareClassId());

		// Progress is stored as text; updateCwareProgress later overwrites it on every detail row
		// with this cwid.
		value.put("progress", "" + cwareInfo.getProgress());
		value.put("specialflag", cwareInfo.getSpecialFlag());

		value.put("cwaretitle", cwareInfo.getCwareTitle());
		value.put("isMobileClass", cwareInfo.getIsMobileClass());

		value.put("classOrder", cwareInfo.getClassOrder());
		value.put("courseOpenExplain", cwareInfo.getCourseOpenExplain());
		value.put("courseOpenState", cwareInfo.getCourseOpenState());

		value.put("openTime", cwareInfo.getOpenTime());

		value.put("mobileTitle", cwareInfo.getMobileTitle());
		// The cover value is stored in homeShowYear, which buildChapterList reads back as cover.
		value.put("homeShowYear", cwareInfo.getCover());

		value.put("cwarecourseid", cwareCourseId);

		int result = DbHelper.getInstance().update("cware_detail", value, whereClause, values);
		if (result <= 0) {
			DbHelper.getInstance().insert("cware_detail", null, value);

		}
	}

	/**
	 * 获取课件的isMobileClass值,默认为"0"
	 * 
	 * @param cwID
	 * @return isMobileClass
	 */
	public static String getIsMobileClass(String cwID) {
		// "0" is returned when no row exists; when several rows match, the last one read wins.
		String isMobileClass = "0";
		String[] values = new String[] { cwID };
		String sql = "select isMobileClass from cware_detail where CwID = ?";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, values);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				isMobileClass = cursor.getString(cursor.getColumnIndex("isMobileClass"));
			}
		}
		cursor.close();
		return isMobileClass;

	}

	/**
	 * 修改本地存储的课程cid
	 * 
	 * @param nowCid
	 * @param oldCid
	 */
	public static void updateCwareCid(String nowCid, String oldCid) {
		// Only CWARE is changed. The readers join b.cid to course_user_cware.courseid, so user
		// rows must carry nowCid as well for this cware to be listed.
		String sql = "update cware set cid = ? where cid = ?";
		String[] values = new String[] { nowCid, oldCid };
		DbHelper.getInstance().execSQL(sql, (Object[]) values);
	}

	public static void updateCwareProgress(String progress, String cwId) {
		// The update applies to every cware_detail row with this cwid, across all cwarecourseid
		// values.
		String sql = "update cware_detail set progress = ? where cwid = ?";
		String[] values = new String[] { progress, cwId };
		DbHelper.getInstance().execSQL(sql, (Object[]) values);
	}
}
