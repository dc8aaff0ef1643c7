/*
 * Stores subject 101 for user u1 with class 8001 and lesson 60001, saves a play record through
 * HistoryDao and reads it back through VideoCacheDao.getLastStudyRecord, checking that the record
 * joins the lesson's name, the class's ids, URL and progress from the stored tables.
 */
package com.obdera.chinaacc.phone.course.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.db.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The play history the server returns, read back as the "continue study" record of a subject. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryDaoTest {

	@Before
	public void storeAClassWithALesson() {
		// init comes first so getInstance has a helper to close.
		DbHelper.init(RuntimeEnvironment.getApplication());
		// a fresh database for this test: the helper may still hold an earlier test's
		DbHelper.getInstance().close();
		Video subject = new Video();
		subject.setTitle("101");
		subject.setSubtitle("Basic Accounting");
		// The subject's id goes in as the Video's title; later calls look it up as "101".
		CourseDao.saveUserCourse("u1", subject);
		CwareInfo cware = new CwareInfo();
		cware.setCwareId("8001");
		cware.setCwId("7001");
		cware.setCwareName("Basic Accounting");
		cware.setCwareUrl("http://media/8001/");
		cware.setCwareImg("http://img/8001.png");
		cware.setMobileTitle("Lectures");
		cware.setProgress(35.0);
		// saveCware and saveCwareDetail get the same third argument, so both rows belong together.
		CourseCwareDao.saveCware("101", cware, "1101");
		CourseCwareDao.saveCwareDetail(cware, "1101");
		VideoCacheDao.saveVideo("8001", "60001", "1.1 The cycle", 750, "", "", "", 0, 0, "1", "1", "", "", "", "1", "0", "");
	}

	private static CourseInfo record(String uid, String subjectId, String position, String time) {
		CourseInfo record = new CourseInfo();
		record.setUid(uid);
		record.setCwareId("8001");
		record.setVideoId("60001");
		// The position is minutes:seconds: "01:02" is 1 × 60 + 2 = 62 s, read back below as 62000
		// ms.
		record.setNextBeginTime(position);
		record.setUpdateTime(time);
		record.setSubjectId(subjectId);
		return record;
	}

	@Test
	public void theLastPlayedLessonIsTheSubjectsContinueRecord() {
		HistoryDao.saveItem(record("u1", "101", "01:02", "2026-12-01 10:00:00"));

		CourseInfo last = VideoCacheDao.getLastStudyRecord("u1", "101");
		assertEquals("60001", last.getVideoId());
		assertEquals("8001", last.getCwareId());
		assertEquals("7001", last.getCwId());
		assertEquals("1.1 The cycle", last.getVideoName());
		assertEquals("http://media/8001/", last.getCwareUrl());
		assertEquals("101", last.getSubjectId());
		assertEquals(35.0, last.getProgress(), 0.001);
		assertEquals(62000, HistoryDao.getLastPlayPosition("60001", "8001", "u1"));
		// A user with no record gets null, not an empty record.
		assertNull(VideoCacheDao.getLastStudyRecord("u2", "101"));
	}
}
