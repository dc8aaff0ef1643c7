/*
 * Caches top-of-home course briefs per user and major in HOME_TOPINFOR_TAB. An empty session uid
 * is stored and queried as "-1", so all guest data shares one key. saveTopInfo writes one brief
 * with update-or-insert keyed on topID, majorID and userid. loadTopInfo rebuilds one HomeCategory
 * with up to three briefs ordered by row.
 */
package com.obdera.chinaacc.phone.home.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.home.model.CourseBrief;
import com.obdera.chinaacc.phone.home.model.HomeCategory;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class TopInfoStore {

	/**
	 * Brief fields are stored under columns of other names, for example name into filepath and
	 * cover into title. loadTopInfo reads them back by column index, so both sides must change
	 * together.
	 */
	public static void saveTopInfo(String majorID, CourseBrief brief,
			String countTime, String section, String typeName) {
		String userid = "";
		// The user comes from the session, not a parameter, and must match the "-1" rule in
		// loadTopInfo for guest rows to be found again.
		if("".equals(UserSession.getUid())){
			userid = "-1";
		}else{
			userid = UserSession.getUid();
		}
		String where = "topID=? and majorID = ? and userid = ?";
		String[] wargs = { brief.getId(), majorID, userid };

		ContentValues cv = new ContentValues();
		cv.put("topID", brief.getId());
		cv.put("filepath", brief.getName());
		cv.put("title", brief.getCover());
		cv.put("classname", brief.getClassName());
		cv.put("uptime", brief.getStatus());
		cv.put("row", brief.getSortOrder());
		cv.put("distanceTime", countTime);
		cv.put("examStatus", section);
		cv.put("examName", typeName);
		cv.put("userid", userid);
		cv.put("majorID", majorID);
		cv.put("type", brief.getStartTime());
		int updated = DbHelper.getInstance().update(
				"HOME_TOPINFOR_TAB", cv, where, wargs);
		if (updated <= 0)
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_TOPINFOR_TAB",
					null, cv);
	}

	public static HomeCategory loadTopInfo(String uid, String majorid) {
		Cursor cursor = null;
		String sql = "select * from HOME_TOPINFOR_TAB where userid = ? and majorID=?  order by row asc limit 3";
		// Same guest mapping as in saveTopInfo, applied to the argument.
		if ("".equals(uid))
			uid = "-1";
		String[] params = { uid, majorid };
		cursor = DbHelper.getInstance().rawQuery(sql, params);
		HomeCategory category = new HomeCategory();
		List<CourseBrief> courseBriefs = new ArrayList<CourseBrief>();
		// With no rows the method returns null rather than an empty category, so callers must
		// check for null.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		while (cursor.moveToNext()) {

			CourseBrief brief = new CourseBrief();
			brief.setName(cursor.getString(1));
			brief.setCover(cursor.getString(2));
			brief.setClassName(cursor.getString(3));
			brief.setStatus(cursor.getString(4));
			brief.setSortOrder(cursor.getInt(5));
			// The category fields are overwritten on every row, so they end with the values from
			// the last row read.
			category.setId(cursor.getString(6));
			category.setTitle(cursor.getString(7));
			category.setIcon(cursor.getString(8));
			brief.setId(cursor.getString(10));
			brief.setStartTime(cursor.getString(12));
			courseBriefs.add(brief);
		}
		category.setCourses(courseBriefs);
		cursor.close();
		return category;
	}
}
