package com.obdera.chinaacc.phone.home.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.home.model.HomeSection;
import com.obdera.chinaacc.phone.home.model.HomeSectionItem;
import com.obdera.chinaacc.phone.home.model.ReviewExp;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Caches home-page data per user and course type in local tables. Every save is an upsert keyed on
 * the course type, the record id and the user.
 */
public class HomeDataStore {

	public static void saveCourse(String user, String courseType,
			CwareInfo sco) {
		String where = "courseId = ? and cwareID=? and uid = ?";
		String[] wargs = { courseType, sco.getCwareId(), user };

		ContentValues cv = new ContentValues();
		cv.put("courseId", courseType);
		cv.put("uid", user);
		cv.put("cYearName", sco.getBoardId());
		cv.put("classOrder", sco.getFinishCount());
		cv.put("CwID", sco.getCwId());
		cv.put("cwareClassID", sco.getCwareClassId());
		cv.put("cwareClassName", sco.getBoardId2());
		cv.put("cwareID", sco.getCwareId());
		cv.put("cwareImg", sco.getCwareImg());
		cv.put("CwareName", sco.getBoardId2());
		cv.put("cwareTitle", sco.getAuthor());
		cv.put("CwareUrl", sco.getCwareUrl());
		cv.put("mobileCourseOpen", sco.getMobileCourseOpen());
		cv.put("isMobileClass", sco.getPlayCount());
		cv.put("mobileTitle", sco.getTag());
		cv.put("specialFlag", sco.getFileSize());
		cv.put("teacherName", sco.getLanguage());
		cv.put("updatetime", sco.getUpdateTime());

		// Update first and insert only when no row matched, so repeated saves of one courseware
		// never duplicate it. If several rows share the key, all of them are overwritten.
		int up = DbHelper.getInstance().update("HOME_COURSE_TAB", cv,
				where, wargs);
		if (up <= 0) {
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_COURSE_TAB", null, cv);
		}
	}
	
	public static void saveReviewExp(String user,String courseType, ReviewExp r) {
		String where = "courseId = ? and reId=? and uid = ?";
		String[] wargs = { courseType, r.getId(), user };

		ContentValues cv = new ContentValues();
		cv.put("courseId", courseType);
		cv.put("reId", r.getId());
		cv.put("uid", user);
		cv.put("filepath", r.getCategory());
		cv.put("title", r.getTitle());
		cv.put("classname", r.getSource());
		cv.put("uptime", r.getCreateTime());
		cv.put("seqence", r.getCount());

		int up = DbHelper.getInstance().update("HOME_ReviewExp_TAB", cv,
				where, wargs);
		if (up <= 0) {
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_ReviewExp_TAB", null, cv);
		}
	}

	public static void saveEssential(String user, String courseType, QuestionDetail q) {
		// The timestamp is taken at save time, not from the question. Every save, including an
		// update, refreshes createTime to now.
		String uptime = DateUtil.formatDateTime(new Date());
		String where = "courseId = ? and topicID=? and uid = ?";
		String[] wargs = { courseType, q.getTopicId(), user };

		ContentValues cv = new ContentValues();
		cv.put("courseId", courseType);
		cv.put("topicID", q.getTopicId());
		cv.put("uid", user);
		cv.put("questionContext", q.getContent());
		cv.put("createTime", uptime);

		int up = DbHelper.getInstance().update(
				"HOME_ESSENTIAL_TAB", cv, where, wargs);
		if (up <= 0) {
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_ESSENTIAL_TAB",
					null, cv);
		}
	}

	/**
	 * Builds up to three sections, in the fixed order courses, review experience, essentials. Each
	 * section needs rows in its table and a checked subscription at the matching position: index
	 * 0, 1 or 2. A short or missing subscription list drops the later sections. Never returns
	 * null; it may return an empty list.
	 */
	public static List<HomeSection> loadHomeCourses(String user,String type) {
		List<Topic> topics = SubscribeStore.loadSubscribed(UserSession.getUid());
		List<HomeSection> sections = new ArrayList<HomeSection>();
		Cursor cursor = null;
		try {

			// Only the first two courses by classOrder are shown.
			String sql = "select * from HOME_COURSE_TAB  where courseId=? and uid=?  order by classOrder asc limit 2";
			String[] params = { user, type };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			List<HomeSectionItem> items = new ArrayList<HomeSectionItem>();
			HomeSection sec = new HomeSection();
			sec.setId("0");
			sec.setName("您感兴趣的课程");
			// Columns are read by position from select *, so any change to the table's column
			// order shifts these fields.
			while (cursor.moveToNext()) {
				HomeSectionItem y = new HomeSectionItem();
				y.setType("0");
				CwareInfo c = new CwareInfo();
				c.setDescription(cursor.getString(2));
				c.setFinishCount(cursor.getInt(3));
				c.setUrl(cursor.getString(4));
				c.setCwareClassId(cursor.getString(5));
				c.setTitle(cursor.getString(6));
				c.setCwareId(cursor.getString(7));
				c.setCwareImg(cursor.getString(8));
				c.setBoardId(cursor.getString(9));
				c.setSubtitle(cursor.getString(10));
				c.setLanguage(cursor.getString(11));
				c.setRemarkText(cursor.getString(12));
				c.setPlayCount(cursor.getInt(13));
				c.setTag(cursor.getString(14));
				c.setFileSize(cursor.getInt(16));
				c.setAuthor(cursor.getString(17));
				c.setBoardId2(cursor.getString(18));
				y.setCourse(c);

				items.add(y);
			}
			
			// The course section also needs a user who has not bought a course.
			if ((!UserSession.isBought()) && topics!=null && topics.size()>0 && items.size()>0 && topics.get(0).getChecked()) {
				sec.setItems(items);
				sections.add(sec);
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 取得复习经验
		try {

			// At most three review entries, ordered by seqence.
			String sql = "select * from HOME_ReviewExp_TAB  where courseId=? and uid=?  order by seqence asc limit 3";
			String[] params = { user, type };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			List<HomeSectionItem> items = new ArrayList<HomeSectionItem>();
			HomeSection sec = new HomeSection();
			sec.setId("1");
			sec.setName("复习经验");
			// Positional reads again: the id sits at column 7 and the count at column 8, after the
			// other fields.
			while (cursor.moveToNext()) {
				HomeSectionItem y = new HomeSectionItem();
				y.setType("1");
				ReviewExp c = new ReviewExp();
				c.setId(cursor.getString(7));
				c.setCategory(cursor.getString(2));
				c.setTitle(cursor.getString(3));
				c.setSource(cursor.getString(4));
				c.setCreateTime(cursor.getString(5));
				c.setCount(cursor.getInt(8));
				y.setReview(c);
				items.add(y);
			}
			if ((topics!=null &&  topics.size()>1) && items.size()>0 && topics.get(1).getChecked()) {
				sec.setItems(items);
				sections.add(sec);
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// No limit here, so every stored essential for this user and type is listed.
			String sql = "select * from HOME_ESSENTIAL_TAB  where courseId=? and uid=?";
			String[] params = { user, type };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			List<HomeSectionItem> items = new ArrayList<HomeSectionItem>();
			HomeSection sec = new HomeSection();
			sec.setId("2");
			sec.setName("答疑精华");
			while (cursor.moveToNext()) {
				HomeSectionItem y = new HomeSectionItem();
				y.setType("2");
				QuestionDetail q = new QuestionDetail();
				q.setContent(cursor.getString(8));
				q.setTopicId(cursor.getString(4));
				y.setTopic(q);
				items.add(y);
			}
			if (topics!=null &&topics.size()>2 && items.size()>0 && topics.get(2).getChecked()) {
				sec.setItems(items);
				sections.add(sec);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sections;
	}
}
