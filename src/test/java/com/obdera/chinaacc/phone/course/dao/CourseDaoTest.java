/*
 * Exercises CourseDao on a fresh database for each test. It covers saving a user's subjects and
 * listing them in display order, checking access per user, hiding a subject that is left out of
 * repeated refreshes, and adding up the current week's study hours from a play history row saved
 * through HistoryDao. Subjects are carried in Video objects whose fields are reused for subject
 * data, as the subject helper shows.
 */
package com.obdera.chinaacc.phone.course.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.db.DbHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The user's bought subjects as the course tab keeps them (course_user_course). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseDaoTest {

	@Before
	public void openDatabase() {
		DbHelper.init(RuntimeEnvironment.getApplication());
		// a fresh database for this test: the helper may still hold an earlier test's
		DbHelper.getInstance().close();
	}

	/**
	 * Maps the subject onto Video fields: title is the id, subtitle the name, keyword is "5" plus
	 * the id (so 101 gives "5101"), remark is "10" and path is the display order.
	 */
	private static Video subject(String id, String name, String order) {
		Video video = new Video();
		video.setTitle(id);
		video.setSubtitle(name);
		video.setKeyword("5" + id);
		video.setRemark("10");
		video.setPath(order);
		return video;
	}

	@Test
	public void savedSubjectsListInDisplayOrderAndGiveAccess() {
		CourseDao.saveUserCourse("u1", subject("101", "Basic Accounting", "1"));
		CourseDao.saveUserCourse("u1", subject("102", "Financial Regulations", "2"));

		// Subjects come back with the highest display order first, so "102" with order 2 comes
		// before "101" with order 1.
		List<Video> courses = CourseDao.listCourses("u1");
		assertEquals(2, courses.size());
		// disporder desc
		assertEquals("102", courses.get(0).getTitle());
		assertEquals("Basic Accounting", courses.get(1).getSubtitle());
		assertEquals("5101", courses.get(1).getKeyword());
		assertTrue(CourseDao.hasCourse("101", "u1"));
		assertFalse(CourseDao.hasCourse("101", "u2"));
		// A user with no rows gets null, not an empty list.
		assertNull(CourseDao.listCourses("u2"));
	}

	@Test
	public void aSubjectLeftOutOfThreeRefreshesIsHidden() {
		CourseDao.saveUserCourse("u1", subject("101", "Basic Accounting", "1"));
		CourseDao.saveUserCourse("u1", subject("102", "Financial Regulations", "2"));
		// Over three rounds, 101 is marked each time and never saved again, while 102 is saved
		// again after each mark. After the third round only 102 is still listed.
		for (int i = 0; i < 3; i++) {
			// each server refresh marks every row, then saves the subjects it still lists
			CourseDao.incrementDeleted("u1");
			CourseDao.saveUserCourse("u1", subject("102", "Financial Regulations", "2"));
		}
		List<Video> courses = CourseDao.listCourses("u1");
		assertEquals(1, courses.size());
		assertEquals("102", courses.get(0).getTitle());
	}

	@Test
	public void theWeeksStudyHoursCountFromMondayMorning() {
		// This week's Monday, or today if today is Monday, at 00:00:30, written in the yyyy-MM-dd
		// HH:mm:ss form that the update time is stored in. This places the play at the start of
		// the counted week.
		String mondayMorning = java.time.LocalDate.now()
				.with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY))
				.atTime(0, 0, 30).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		CourseInfo played = new CourseInfo();
		played.setUid("u1");
		played.setCwareId("8001");
		played.setVideoId("60001");
		played.setSubjectId("101");
		// an hour, played early on Monday
		played.setNextBeginTime("3600");
		played.setUpdateTime(mondayMorning);
		HistoryDao.saveItem(played);

		// 3600 counts as one hour, so the sum for subject 101 and user u1 comes to 1.0.
		assertEquals(1.0, CourseDao.sumStudyHours("101", "u1"), 0.001);
	}
}
