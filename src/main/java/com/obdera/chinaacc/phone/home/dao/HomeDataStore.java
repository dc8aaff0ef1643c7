/*
 * Caches home-screen content per user and course in three local tables and rebuilds the home
 * sections from them. Each save method builds one row of ContentValues, tries an update matched on
 * course, user and the item's own id, and inserts only when no row changed, so repeated saves of
 * one item keep a single row. loadHomeCourses reads the three tables in turn and adds each section
 * only when the user's subscription at the matching position is checked. Reads use column indexes
 * on select *, so they depend on the tables' column order.
 */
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

public class HomeDataStore {

	/**
	 * Several columns are filled from getters of other names, such as the board id stored under
	 * both cYearName and CwareName. loadHomeCourses reads the row back by position into different
	 * setters, so a change to one mapping needs the matching change there.
	 */
	public static void saveCourse(String uid, String courseId,
			CwareInfo cware) {
		String where = "courseId = ? and cwareID=? and uid = ?";
		String[] wargs = { courseId, cware.getCwareId(), uid };

		ContentValues cv = new ContentValues();
		cv.put("courseId", courseId);
		cv.put("uid", uid);
		cv.put("cYearName", cware.getBoardId());
		cv.put("classOrder", cware.getFinishCount());
		cv.put("CwID", cware.getCwId());
		cv.put("cwareClassID", cware.getCwareClassId());
		cv.put("cwareClassName", cware.getBoardId2());
		cv.put("cwareID", cware.getCwareId());
		cv.put("cwareImg", cware.getCwareImg());
		cv.put("CwareName", cware.getBoardId2());
		cv.put("cwareTitle", cware.getAuthor());
		cv.put("CwareUrl", cware.getCwareUrl());
		cv.put("mobileCourseOpen", cware.getMobileCourseOpen());
		cv.put("isMobileClass", cware.getPlayCount());
		cv.put("mobileTitle", cware.getTag());
		cv.put("specialFlag", cware.getFileSize());
		cv.put("teacherName", cware.getLanguage());
		cv.put("updatetime", cware.getUpdateTime());

		// update returns the number of rows matched on courseId, cwareID and uid; zero means this
		// cware has no cached row yet for that course and user.
		int updated = DbHelper.getInstance().update("HOME_COURSE_TAB", cv,
				where, wargs);
		if (updated <= 0) {
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_COURSE_TAB", null, cv);
		}
	}
	
	/**
	 * The row key is courseId, reId and uid. seqence is filled from getCount and is the column
	 * loadHomeCourses sorts on.
	 */
	public static void saveReviewExp(String uid,String courseId, ReviewExp review) {
		String where = "courseId = ? and reId=? and uid = ?";
		String[] wargs = { courseId, review.getId(), uid };

		ContentValues cv = new ContentValues();
		cv.put("courseId", courseId);
		cv.put("reId", review.getId());
		cv.put("uid", uid);
		cv.put("filepath", review.getCategory());
		cv.put("title", review.getTitle());
		cv.put("classname", review.getSource());
		cv.put("uptime", review.getCreateTime());
		cv.put("seqence", review.getCount());

		int updated = DbHelper.getInstance().update("HOME_ReviewExp_TAB", cv,
				where, wargs);
		if (updated <= 0) {
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_ReviewExp_TAB", null, cv);
		}
	}

	public static void saveEssential(String uid, String courseId, QuestionDetail question) {
		// createTime is the moment of this save, not a value from the question, so every re-save
		// of the same topic overwrites it with the current time.
		String uptime = DateUtil.formatDateTime(new Date());
		String where = "courseId = ? and topicID=? and uid = ?";
		String[] wargs = { courseId, question.getTopicId(), uid };

		ContentValues cv = new ContentValues();
		cv.put("courseId", courseId);
		cv.put("topicID", question.getTopicId());
		cv.put("uid", uid);
		cv.put("questionContext", question.getContent());
		cv.put("createTime", uptime);

		int updated = DbHelper.getInstance().update(
				"HOME_ESSENTIAL_TAB", cv, where, wargs);
		if (updated <= 0) {
			// 不存在时插入记录
			DbHelper.getInstance().insert("HOME_ESSENTIAL_TAB",
					null, cv);
		}
	}

	/**
	 * Returns up to three sections in a fixed order with ids "0", "1" and "2", each added only if
	 * it has rows and is enabled. The result is never null and may be empty. Each query sits in
	 * its own try block, so a failure in one is printed and the remaining sections are still
	 * built.
	 */
	public static List<HomeSection> loadHomeCourses(String courseId,String uid) {
		// The subscription list comes from the session uid, while the queries below use the uid
		// argument. Position 0, 1 and 2 of this list gate the course, review and essential
		// sections.
		List<Topic> topics = SubscribeStore.loadSubscribed(UserSession.getUid());
		List<HomeSection> sections = new ArrayList<HomeSection>();
		Cursor cursor = null;
		try {

			// At most two course rows, ordered by classOrder, which saveCourse fills from
			// getFinishCount.
			String sql = "select * from HOME_COURSE_TAB  where courseId=? and uid=?  order by classOrder asc limit 2";
			String[] params = { courseId, uid };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			List<HomeSectionItem> items = new ArrayList<HomeSectionItem>();
			HomeSection section = new HomeSection();
			section.setId("0");
			section.setName("您感兴趣的课程");
			// Column 15 is never read; each index below must match the table's column order.
			while (cursor.moveToNext()) {
				HomeSectionItem item = new HomeSectionItem();
				item.setType("0");
				CwareInfo cware = new CwareInfo();
				cware.setDescription(cursor.getString(2));
				cware.setFinishCount(cursor.getInt(3));
				cware.setUrl(cursor.getString(4));
				cware.setCwareClassId(cursor.getString(5));
				cware.setTitle(cursor.getString(6));
				cware.setCwareId(cursor.getString(7));
				cware.setCwareImg(cursor.getString(8));
				cware.setBoardId(cursor.getString(9));
				cware.setSubtitle(cursor.getString(10));
				cware.setLanguage(cursor.getString(11));
				cware.setRemarkText(cursor.getString(12));
				cware.setPlayCount(cursor.getInt(13));
				cware.setTag(cursor.getString(14));
				cware.setFileSize(cursor.getInt(16));
				cware.setAuthor(cursor.getString(17));
				cware.setBoardId2(cursor.getString(18));
				item.setCourse(cware);

				items.add(item);
			}
			
			// The course section also needs the session to be not bought. For example, with topics
			// [checked, unchecked, checked] and a non-bought session, only sections "0" and "2"
			// appear, and each only if its table has rows.
			if ((!UserSession.isBought()) && topics!=null && topics.size()>0 && items.size()>0 && topics.get(0).getChecked()) {
				section.setItems(items);
				sections.add(section);
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 取得复习经验
		try {

			// At most three review rows, ordered by seqence ascending.
			String sql = "select * from HOME_ReviewExp_TAB  where courseId=? and uid=?  order by seqence asc limit 3";
			String[] params = { courseId, uid };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			List<HomeSectionItem> items = new ArrayList<HomeSectionItem>();
			HomeSection section = new HomeSection();
			section.setId("1");
			section.setName("复习经验");
			while (cursor.moveToNext()) {
				HomeSectionItem item = new HomeSectionItem();
				item.setType("1");
				ReviewExp review = new ReviewExp();
				review.setId(cursor.getString(7));
				review.setCategory(cursor.getString(2));
				review.setTitle(cursor.getString(3));
				review.setSource(cursor.getString(4));
				review.setCreateTime(cursor.getString(5));
				review.setCount(cursor.getInt(8));
				item.setReview(review);
				items.add(item);
			}
			// Needs at least two subscriptions, with the second one checked.
			if ((topics!=null &&  topics.size()>1) && items.size()>0 && topics.get(1).getChecked()) {
				section.setItems(items);
				sections.add(section);
			}
			if (cursor != null)
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// No order or limit here, so every cached essential row for the course and user
			// becomes an item.
			String sql = "select * from HOME_ESSENTIAL_TAB  where courseId=? and uid=?";
			String[] params = { courseId, uid };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			List<HomeSectionItem> items = new ArrayList<HomeSectionItem>();
			HomeSection section = new HomeSection();
			section.setId("2");
			section.setName("答疑精华");
			while (cursor.moveToNext()) {
				HomeSectionItem item = new HomeSectionItem();
				item.setType("2");
				QuestionDetail question = new QuestionDetail();
				question.setContent(cursor.getString(8));
				question.setTopicId(cursor.getString(4));
				item.setTopic(question);
				items.add(item);
			}
			// Needs at least three subscriptions, with the third one checked.
			if (topics!=null &&topics.size()>2 && items.size()>0 && topics.get(2).getChecked()) {
				section.setItems(items);
				sections.add(section);
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sections;
	}
}
