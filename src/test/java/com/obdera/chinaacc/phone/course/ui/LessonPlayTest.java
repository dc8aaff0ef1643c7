package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.SyncService;
import com.obdera.chinaacc.phone.app.service.SyncTestApp;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.fragment.VideoFragment;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.db.DbHelper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.SyncArea;

/**
 * A tap on a lesson in the chapter list opens the player, which plays it (a lesson with no handout) where the history left it and
 * on leaving records the study time, which the sync then hands to the backend; a lesson's point test comes up at its time, and
 * its answers are graded and kept by the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class LessonPlayTest {

	/** The course tab reads the push history, whose provider keeps its first instance (with this test's context) in a static. */
	@After
	public void forgetPushHistory() throws Exception {
		new CourseTabTest().forgetPushHistory();
	}

	@Test
	public void aTappedLessonResumesAtTheSavedPositionAndRecordsTheStudyTime() throws Exception {
		// lesson 1.2 (it has no handout) was last left at 2:05
		ActivityController<PlayController> player = playFromChapterList("60002", 1);
		SeekBar track = (SeekBar) player.get().findViewById(R.id.trackSeekbar);
		for (int i = 0; i < 200 && track.getProgress() < 125000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// the engine's proxy stop interrupts the thread that calls it (here the main one)
			Thread.interrupted();
			Thread.sleep(10);
		}
		// it streams the lesson from 2:05 on
		assertTrue("" + track.getProgress(), track.getProgress() >= 125000 && track.getProgress() < 127000);
		assertEquals(600000, track.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// the user goes back
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		player.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.pause().stop().destroy();

		// leaving keeps where it stopped
		int at = HistoryDao.getLastPlayPosition("60002", "8001", UserSession.getUid());
		assertTrue("" + at, at >= 145000 && at < 147000);
		// and records the study time: about the 20 s played (less a 3 s margin) up to where it stopped (+5 s)
		Cursor studied = DbHelper.getInstance().query("select p1, p2 from user_study_action_new where videoID = ? and uid = ?",
				new String[] { "60002", UserSession.getUid() });
		assertTrue(studied.moveToFirst());
		assertTrue("" + studied.getInt(0), studied.getInt(0) >= 120 && studied.getInt(0) <= 123);
		// (the last second the progress poll saw, which may lag the kept position by one)
		assertTrue(studied.getInt(1) + " / " + at, Math.abs(at / 1000 + 5 - studied.getInt(1)) <= 1);
		int from = studied.getInt(0);
		int to = studied.getInt(1);
		studied.close();

		// the sync the player starts on leaving hands the study record to the backend
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
		service.startCommand(0, 2);
		String kept = "";
		for (int i = 0; i < 400 && !kept.contains("60002"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.interrupted();
			Thread.sleep(25);
			kept = SyncArea.kept(UserSession.getUid());
		}
		service.destroy();
		JSONObject record = new JSONArray(kept).getJSONObject(new JSONArray(kept).length() - 1);
		assertEquals("cwareNew", record.getString("type"));
		JSONObject video = record.getJSONObject("data").getJSONArray("videoStr").getJSONObject(0);
		assertEquals("60002", video.getString("videoID"));
		assertEquals(from, video.getJSONArray("timebase").getJSONObject(0).getInt("p1"));
		assertEquals(to, video.getJSONArray("timebase").getJSONObject(0).getInt("p2"));
	}

	@Test
	public void aLessonsPointTestComesDuringPlayIsGradedAndReachesTheBackend() throws Exception {
		// lesson 1.1 was last left at 2:05; its point test comes at 2:10
		ActivityController<PlayController> player = playFromChapterList("60001", 0);
		ListView options = null;
		for (int i = 0; i < 1000 && options == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.interrupted();
			Thread.sleep(10);
			options = (ListView) player.get().findViewById(R.id.question_opions_list);
		}
		assertNotNull(options);
		assertTrue(CourseTabTest.waitForText(player.get(), "Which account records cash?"));
		// 1: B (right); 2: A and B of A, B, D (wrong); 3 left open
		options.performItemClick(null, 2, 2);
		player.get().findViewById(R.id.Button_next).performClick();
		options.performItemClick(null, 1, 1);
		options.performItemClick(null, 2, 2);
		player.get().findViewById(R.id.Button_post).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// graded: the first answer shown right, with the answer; the second wrong
		TextView verdict = (TextView) player.get().findViewById(R.id.userAnswerTextView);
		assertEquals(View.VISIBLE, verdict.getVisibility());
		assertEquals(0xff36791a, verdict.getCurrentTextColor());
		assertEquals("B", ((TextView) player.get().findViewById(R.id.questionanswerTextView)).getText().toString());
		assertFalse(((TextView) player.get().findViewById(R.id.answer_times)).getText().toString().contains("NaN"));
		player.get().findViewById(R.id.Button_next).performClick();
		assertEquals(0xffe0431c, ((TextView) player.get().findViewById(R.id.userAnswerTextView)).getCurrentTextColor());

		// the backend keeps the results (its counts of the point test's answers) and the wrong answer in the error book
		Properties settings = ConfigManager.getInstance().getProperties();
		JSONArray questions = null;
		String errors = "";
		for (int i = 0; i < 400 && !(questions != null && !questions.getJSONObject(1).isNull("answerTotal") && errors.contains("5101")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.interrupted();
			Thread.sleep(25);
			questions = new JSONObject(get(settings.getProperty("examapi") + "/mapi/classroom/versionm/record/getQuestionByPointTestID?testID=901"))
					.getJSONArray("questionsList");
			errors = get(settings.getProperty("examapi") + settings.getProperty("EXAM_QZ_GET_MY_ERROR_QUESTIONS") + "?userID=" + UserSession.getUid());
		}
		JSONObject first = questions.getJSONObject(0);
		JSONObject second = questions.getJSONObject(1);
		assertTrue(first.getInt("answerTotal") >= 1);
		assertEquals(first.getInt("answerTotal"), first.getInt("answerRightTotal"));
		assertTrue(second.getInt("answerTotal") >= 1);
		assertEquals(0, second.getInt("answerRightTotal"));
		assertTrue(questions.getJSONObject(2).isNull("answerTotal"));
		assertTrue(errors, errors.contains("5101"));
		player.pause().stop().destroy();
	}

	@Test
	public void aPointTestClosedBeforeSubmittingStopsItsClock() throws Exception {
		ActivityController<PlayController> player = playFromChapterList("60001", 0);
		TextView clock = null;
		for (int i = 0; i < 1000 && clock == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.interrupted();
			Thread.sleep(10);
			clock = (TextView) player.get().findViewById(R.id.timeTextView);
		}
		assertNotNull(clock);
		player.get().findViewById(R.id.rightButton).performClick();
		String shown = clock.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, clock.getText().toString());
		player.pause().stop().destroy();
	}

	/**
	 * Opens chapter 1 of class 8001 as student1 and taps the lesson (its child in the chapter list), which the history left at
	 * 2:05; the window gives the player its surface.
	 */
	private static ActivityController<PlayController> playFromChapterList(String videoId, int child) throws Exception {
		Context app = CourseTabTest.lessonDevice();
		// the device's media player knows every source as a ten-minute video
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		CourseTabTest.signIn();
		// the course tab lists (and keeps) the subjects student1 bought
		assertTrue(CourseTabTest.waitForText(Robolectric.buildActivity(CourseActivity.class).setup().get(), "讲师：Wang Li"));
		UserSession.setSubjectId("101");
		UserSession.setBought(true);
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		Intent intent = new Intent(app, ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		assertTrue(CourseTabTest.waitForText(chapters, "2.1 Double entry"));
		HistoryDao.addRecord(videoId, UserSession.getUid(), "8001", "101", "1");
		HistoryDao.updatePlayPosition(videoId, "8001", 125000, UserSession.getUid(), "101");

		VideoFragment lessons = null;
		for (Fragment f : chapters.getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				lessons = (VideoFragment) f;
			}
		}
		lessons.onChildClick(null, null, 1, child, 0);
		Intent play = shadowOf(chapters).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());

		ActivityController<PlayController> player = Robolectric.buildActivity(PlayController.class, play).setup();
		SurfaceView screen = (SurfaceView) player.get().findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback c : shadowOf(screen).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(screen.getHolder());
		}
		return player;
	}

	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
