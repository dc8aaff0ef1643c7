package com.obdera.chinaacc.phone.home.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.home.model.CourseBrief;
import com.obdera.chinaacc.phone.home.model.HomeCategory;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the top-of-home information per major and user.
 */
public class TopInfoStore {

	public static void saveTopInfo(String majorID, CourseBrief sco,
			String countTime, String section, String typeName) {
		String userid = "";
		// An empty uid is stored as "-1", so all signed-out users share one set of rows.
		// loadTopInfo applies the same mapping.
		if("".equals(UserSession.getUid())){
			userid = "-1";
		}else{
			userid = UserSession.getUid();
		}
		String where = "topID=? and majorID = ? and userid = ?";
		String[] wargs = { sco.getId(), majorID, userid };

		ContentValues cv = new ContentValues();
		cv.put("topID", sco.getId());
		cv.put("filepath", sco.getName());
		cv.put("title", sco.getCover());
		cv.put("classname", sco.getClassName());
		cv.put("uptime", sco.getStatus());
		cv.put("row", sco.getSortOrder());
		cv.put("distanceTime", countTime);
		cv.put("examStatus", section);
		cv.put("examName", typeName);
		cv.put("userid", userid);
		cv.put("majorID", majorID);
		cv.put("type", sco.getStartTime());
		int up = DbHelper.getInstance().update(
				"HOME_TOPINFOR_TAB", cv, where, wargs);
		if (up <= 0)
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_TOPINFOR_TAB",
					null, cv);
	}

	public static HomeCategory loadTopInfo(String uid, String majorid) {
		Cursor cursor = null;
		// At most three entries, ordered by the stored row value.
		String sql = "select * from HOME_TOPINFOR_TAB where userid = ? and majorID=?  order by row asc limit 3";
		if ("".equals(uid))
			uid = "-1";
		String[] params = { uid, majorid };
		cursor = DbHelper.getInstance().rawQuery(sql, params);
		HomeCategory category = new HomeCategory();
		List<CourseBrief> courseBriefs = new ArrayList<CourseBrief>();
		// Returns null rather than an empty category when nothing is cached. Callers must check
		// for it.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		while (cursor.moveToNext()) {

			CourseBrief co = new CourseBrief();
			co.setName(cursor.getString(1));
			co.setCover(cursor.getString(2));
			co.setClassName(cursor.getString(3));
			co.setStatus(cursor.getString(4));
			co.setSortOrder(cursor.getInt(5));
			// Category fields are set from every row, so the values from the last row read are the
			// ones kept.
			category.setId(cursor.getString(6));
			category.setTitle(cursor.getString(7));
			category.setIcon(cursor.getString(8));
			co.setId(cursor.getString(10));
			co.setStartTime(cursor.getString(12));
			courseBriefs.add(co);
		}
		category.setCourses(courseBriefs);
		cursor.close();
		return category;
	}
}
