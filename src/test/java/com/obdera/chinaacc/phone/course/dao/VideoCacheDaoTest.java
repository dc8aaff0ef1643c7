/*
 * Stores the chapters and lessons of class 8001, with lesson URLs encrypted by AesUtil under a
 * fixed device key, and reads them back. getCachedVideos returns one flat list in which each
 * chapter's name, a String, is followed by its Lesson items with plain URLs; three
 * markVideoDeleted passes leave queryNonDeletedVideos nothing to return.
 */
package com.obdera.chinaacc.phone.course.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Unit;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A class's stored chapters and lessons (video_part, cware_innerlistvideo) as the chapter list reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCacheDaoTest {

	/**
	 * Lessons are encrypted under this key and every read passes it, so the URLs decrypt back to
	 * plain text.
	 */
	private static final String DEVICE_KEY = "device-key";

	@Before
	public void openDatabase() {
		DbHelper.init(RuntimeEnvironment.getApplication());
		// a fresh database for this test: the helper may still hold an earlier test's
		DbHelper.getInstance().close();
	}

	/**
	 * The chapter's id goes in as the Unit's name, its title as courseId and its order value as
	 * summary.
	 */
	private static Unit chapter(String id, String name, String order) {
		Unit unit = new Unit();
		unit.setName(id);
		unit.setCourseId(name);
		unit.setSummary(order);
		return unit;
	}

	private static void saveLesson(String videoId, String name, String chapterId, String order) throws Exception {
		// Only the URL is stored encrypted; the chapter id and the lesson's order come as plain
		// arguments.
		VideoCacheDao.saveVideo("8001", videoId, name, 300, "", AesUtil.encrypt(DEVICE_KEY, "http://media/" + videoId + ".mp4"), "",
				0, 0, chapterId, "0", "", "", "", order, "0", "2026-10-01 08:00:00");
	}

	@Test
	public void lessonsFollowTheirChapterWithPlainUrls() throws Exception {
		ArrayList<Unit> parts = new ArrayList<Unit>();
		parts.add(chapter("1", "Chapter 1", "2"));
		parts.add(chapter("2", "Chapter 2", "1"));
		VideoCacheDao.savePartList(parts, "8001");
		// Saved out of order, 60002 before 60001; the list below puts 60001 first by its order 1.
		saveLesson("60002", "1.2 Elements", "1", "2");
		saveLesson("60001", "1.1 Cycle", "1", "1");
		saveLesson("60003", "2.1 Double entry", "2", "3");

		List<?> list = VideoCacheDao.getCachedVideos("8001", DEVICE_KEY, "u1", "101");

		// Two chapter names plus three lessons: 2 + 3 = 5 items.
		assertEquals(5, list.size());
		assertEquals("Chapter 1", list.get(0));
		Lesson first = (Lesson) list.get(1);
		assertEquals("60001", first.getVideoId());
		assertEquals("1.1 Cycle", first.getName());
		assertEquals("http://media/60001.mp4", first.getVideoUrl());
		assertEquals("60002", ((Lesson) list.get(2)).getVideoId());
		assertEquals("Chapter 2", list.get(3));
		assertEquals("60003", ((Lesson) list.get(4)).getVideoId());
		// Maps a chapter's name back to its id.
		assertEquals("1", VideoCacheDao.getPartId("8001", "Chapter 1"));
	}

	@Test
	public void lessonsDroppedFromThreeRefreshesAreHidden() throws Exception {
		ArrayList<Unit> parts = new ArrayList<Unit>();
		parts.add(chapter("1", "Chapter 1", "1"));
		VideoCacheDao.savePartList(parts, "8001");
		saveLesson("60001", "1.1 Cycle", "1", "1");
		for (int i = 0; i < 3; i++) {
			VideoCacheDao.markVideoDeleted("8001");
		}
		// With no lesson left the query gives null, not an empty list.
		assertNull(VideoCacheDao.queryNonDeletedVideos("8001", "1", DEVICE_KEY, "u1", "101"));
	}
}
