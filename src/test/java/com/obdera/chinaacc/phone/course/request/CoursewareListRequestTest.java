/*
 * Feeds CoursewareListRequest's parser hand-built replies, encrypting the ret part with a test key
 * written into the config's AES_KEY, and checks how the fields land in CourseChapters and Lesson.
 * A failed reply yields a catalogue whose lists are null. A failure parsed off the main thread
 * still shows its text in a toast once the main looper is idled; CwareListRequest's free-class
 * parser is checked the same way.
 */
package com.obdera.chinaacc.phone.course.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obdera.chinaacc.phone.course.model.CourseChapters;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.AesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The chapter list reply: {code, ret} with ret encoded, holding chapterlist and courseware. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoursewareListRequestTest {

	/**
	 * request() writes this key into AES_KEY before each request is built, so the parser decrypts
	 * with the same key the test encrypted with.
	 */
	private static final String KEY = "test-request-key";

	/**
	 * The URL is never contacted; the tests only call the parse method, so no listeners are given.
	 */
	private static CoursewareListRequest request() {
		ConfigManager.getInstance().getProperties().setProperty("AES_KEY", KEY);
		return new CoursewareListRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1/courseapi/videos", null, null);
	}

	@Test
	public void decodesChaptersAndLessons() throws Exception {
		JSONObject chapter = new JSONObject().put("chapterid", "1").put("chaptertname", "Chapter 1").put("order", "1")
				.put("outchapterID", "901");
		JSONObject lesson = new JSONObject().put("pointid", "60001").put("videoname", "").put("title", "The cycle")
				.put("pointname", "cycle").put("demotype", "1").put("videoOrder", "3").put("chapterid", "1")
				.put("videourl", "http://media/60001.mp4").put("videoHDurl", "http://media/60001_hd.mp4")
				.put("videozipurl", "http://media/60001.zip").put("audiourl", "http://media/60001.mp3")
				.put("length", "00:02:05").put("videotype", "3").put("modTime", "2026-10-01 08:00:00").put("NodeID", "7");
		JSONObject ret = new JSONObject().put("chapterlist", new JSONArray().put(chapter))
				.put("courseware", new JSONArray().put(lesson)).put("updateTime", "2026-11-01 10:00:00");
		CoursewareListRequest request = request();
		String reply = new JSONObject().put("code", 1).put("ret", AesUtil.encrypt(KEY, ret.toString())).toString();

		CourseChapters chapters = request.parseCoursewareResponse(reply);

		assertEquals(1, chapters.getUnits().size());
		assertEquals("1", chapters.getUnits().get(0).getPartId());
		assertEquals("Chapter 1", chapters.getUnits().get(0).getPartName());
		// The reply's updateTime becomes the catalogue's title.
		assertEquals("2026-11-01 10:00:00", chapters.getTitle());
		Lesson parsed = chapters.getLessons().get(0);
		assertEquals("60001", parsed.getVideoId());
		// an empty videoname falls back to the title
		assertEquals("The cycle", parsed.getVideoName());
		// chapterid links the lesson to the unit with the same part id.
		assertEquals("1", parsed.getPartId());
		assertEquals("1", parsed.getFreeFlag());
		assertEquals("3", parsed.getVideoType());
		// getSequence holds the length in seconds: 00:02:05 gives 2 × 60 + 5 = 125.
		assertEquals(125, parsed.getSequence());
		assertEquals("http://media/60001.zip", parsed.getZipVideoUrl());
	}

	@Test
	public void aFailedReplyGivesAnEmptyCatalogue() throws Exception {
		CourseChapters chapters = request().parseCoursewareResponse(new JSONObject().put("code", 0).toString());
		// Both lists are null, not empty.
		assertTrue(chapters.getLessons() == null && chapters.getUnits() == null);
	}

	@Test
	public void aFailedReplyParsedOnTheNetworkThreadShowsItsToast() throws Exception {
		// the free list falls back to the session's subject, kept in the preferences
		ConfigManager.getInstance().getProperties().setProperty("appname", "test");
		// The preferences must be initialised before that fallback can read the subject.
		UserPrefs.init(RuntimeEnvironment.getApplication());
		final CwareListRequest free = new CwareListRequest(RuntimeEnvironment.getApplication(), "http://127.0.0.1/courseapi/free",
				"Free_Cware", null, null);
		// The parse runs on its own thread, as it would on a network thread. join waits for it,
		// and idling the main looper then runs the toast posted from it.
		Thread network = new Thread() {
			@Override
			public void run() {
				// code 0 with a msg: the msg itself becomes the toast text.
				free.parseFreeCwares("{\"code\":0,\"msg\":\"No free classes yet\"}");
			}
		};
		network.start();
		network.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No free classes yet", ShadowToast.getTextOfLatestToast());

		Thread catalogue = new Thread() {
			@Override
			public void run() {
				// Without a msg, the catalogue parser shows its own fixed empty-data text instead.
				request().parseCoursewareResponse("{\"code\":0}");
			}
		};
		catalogue.start();
		catalogue.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据加载为空", ShadowToast.getTextOfLatestToast());
	}
}
