/*
 * Drives lesson downloads end to end under Robolectric, using the lesson device and chapter screen
 * that CourseTabTest sets up. The main test taps lessons' download areas in ChapterActivity,
 * creates DownloadService to run the queued jobs, polls DownloadDao and the files on external
 * storage, plays a downloaded lesson in PlayController through a ShadowMediaPlayer provider that
 * records its data source, and deletes one lesson in DownloadEndActivity. Another test toggles the
 * active network under the wifi-only setting and asks the static DownloadManager listener whether
 * to pause. The third backdates a stored download so the downloaded list offers an update,
 * confirms it, and waits for the file to come back. State shared across tests lives in the
 * database, static managers and the push history provider that the @After method resets.
 */
package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.fragment.VideoFragment;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;


/**
 * Two bought lessons tapped in the chapter list download to the SD card's download folder, pause, resume, play from there, are
 * listed as downloaded and one is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LessonDownloadTest {

	/** The chapter screen reads the push history, whose provider keeps its first instance (with this test's context) in a static. */
	@After
	public void forgetPushHistory() throws Exception {
		// Reuses the chapter tab tests' cleanup so both test classes reset the provider in the
		// same way.
		new CourseTabTest().forgetPushHistory();
	}

	@Test
	public void tappedLessonsDownloadPauseResumeAndOneIsDeleted() throws Exception {
		Context app = CourseTabTest.lessonDevice();
		Activity screen = CourseTabTest.openLectures();
		// chapter 1 opened; its two lessons' download areas tapped
		((ExpandableListView) screen.findViewById(R.id.videoListView)).expandGroup(1);
		// Waiting for the second lesson's name ensures the expanded rows are attached before row()
		// scans the list's current children.
		assertTrue(CourseTabTest.waitForText(screen, "1.2 Accounting elements"));
		// Clearing the recorded services makes the next check see only the service started by the
		// first tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		tapDownload(screen, "1.1 The accounting cycle");
		assertEquals(DownloadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		tapDownload(screen, "1.2 Accounting elements");
		// a second tap pauses 1.1 (its area shows the pause state), a third resumes it
		tapDownload(screen, "1.1 The accounting cycle");
		// While paused, the row's progress text is empty.
		assertEquals("", ((TextView) row(screen, "1.1 The accounting cycle").findViewById(R.id.downloadProgressTextView)).getText().toString());
		tapDownload(screen, "1.1 The accounting cycle");
		// After resuming, the text reads 0% because DownloadService has not been created yet, so
		// no bytes have arrived.
		assertEquals("0%", ((TextView) row(screen, "1.1 The accounting cycle").findViewById(R.id.downloadProgressTextView)).getText().toString());

		// Creating the service starts the queued downloads; the loop below allows up to 600 rounds
		// of 25 ms, about 15 s, for both lessons.
		Robolectric.buildService(DownloadService.class).create();
		for (int i = 0; i < 600 && !(DownloadDao.isDownloaded("8001", "60001") && DownloadDao.isDownloaded("8001", "60002")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(DownloadDao.isDownloaded("8001", "60001"));
		assertTrue(DownloadDao.isDownloaded("8001", "60002"));
		// the HD addresses the chapter list gives
		String folder = android.os.Environment.getExternalStorageDirectory().getPath() + "/onlineschool/download/8001/";
		assertTrue(new File(folder + "60001", "videofile.mp4").isFile());
		assertTrue(new File(folder + "60002", "videofile.mp4").isFile());
		// The chapter list must also redraw both rows with the downloaded label once the files are
		// in place.
		assertTrue(CourseTabTest.waitForText(screen, "已下载"));

		// a downloaded lesson tapped in the chapter list plays from its folder (through the local proxy)
		String local = StringUtil.getLocalProxyUrl(folder + "60002/videofile.mp4");
		List<Boolean> fromFolder = new ArrayList<>();
		// Every data source handed to the media player is recorded as matching the local proxy URL
		// or not; each reports a 600000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
			fromFolder.add(source.equals(DataSource.toDataSource(local)));
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		for (Fragment f : ((ChapterActivity) screen).getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				((VideoFragment) f).onChildClick(null, null, 1, 1, 0);
			}
		}
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		ActivityController<PlayController> player = Robolectric.buildActivity(PlayController.class, play).setup();
		SurfaceView surface = (SurfaceView) player.get().findViewById(R.id.surfaceView);
		// Each registered surface callback is invoked by hand so the player gets its surface and
		// starts playing.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		SeekBar track = (SeekBar) player.get().findViewById(R.id.trackSeekbar);
		// Waits for the seek bar to reach 2000, giving up after 200 rounds of about 30 ms each.
		for (int i = 0; i < 200 && track.getProgress() < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// the engine's proxy stop interrupts the thread that calls it (here the main one)
			Thread.interrupted();
			Thread.sleep(10);
		}
		assertTrue("" + track.getProgress(), track.getProgress() >= 2000);
		// A single true shows exactly one source was set, and it was the local copy rather than
		// the network address.
		assertEquals(Arrays.asList(true), fromFolder);
		player.pause().stop().destroy();
		// Stopping the player also stops the proxy, so the flag is cleared again before later
		// sleeps.
		Thread.interrupted();

		// listed under downloaded, then 1.1 deleted there
		Intent downloaded = new Intent(app, DownloadEndActivity.class).putExtra("cwareID", "8001").putExtra("cwid", "7001")
				.putExtra("subjectID", "101").putExtra("classTitle", "Lectures").putExtra("cwareurl", "http://127.0.0.1/media/cware/8001/");
		Activity list = Robolectric.buildActivity(DownloadEndActivity.class, downloaded).setup().get();
		assertTrue(CourseTabTest.waitForText(list, "1.1 The accounting cycle"));
		assertTrue(CourseTabTest.waitForText(list, "1.2 Accounting elements"));
		// The title bar's right button is pressed before any lesson is clicked, as a user does
		// before selecting lessons to delete.
		list.findViewById(R.id.bar_right).performClick();
		android.widget.ListView lessons = (android.widget.ListView) list.findViewById(R.id.download_end_list);
		// The adapter holds more than lessons, so only Lesson items whose video id is 60001 are
		// clicked.
		for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
			Object item = lessons.getAdapter().getItem(i);
			if (item instanceof com.obdera.chinaacc.phone.course.model.Lesson && "60001".equals(((com.obdera.chinaacc.phone.course.model.Lesson) item).getVideoId())) {
				lessons.performItemClick(null, i, i);
			}
		}
		list.findViewById(R.id.delete_button).performClick();
		// Waits until both the database row and the lesson's folder are gone, since either may lag
		// the other.
		for (int i = 0; i < 200 && (DownloadDao.existsDownload("8001", "60001") || new File(folder + "60001").exists()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertFalse(DownloadDao.existsDownload("8001", "60001"));
		assertFalse(new File(folder + "60001").exists());
		// The other lesson stays downloaded, so the deletion touches only the selected lesson.
		assertTrue(DownloadDao.isDownloaded("8001", "60002"));
	}

	@Test
	public void withWifiOnlySetTheDownloadedListPausesDownloadsOnMobileDataNotOnWifi() throws Exception {
		Context app = CourseTabTest.lessonDevice();
		// Turns on the wifi-only download check before the downloaded list is opened.
		DownloadConfig.setDownloadCheck(true);
		Intent downloaded = new Intent(app, DownloadEndActivity.class).putExtra("cwareID", "8001").putExtra("cwid", "7001")
				.putExtra("subjectID", "101").putExtra("classTitle", "Lectures").putExtra("cwareurl", "http://127.0.0.1/media/cware/8001/");
		// Opening the downloaded list is what makes DownloadManager.getListener() return a
		// listener, which the assertions below use.
		Robolectric.buildActivity(DownloadEndActivity.class, downloaded).setup();
		assertFalse(DownloadManager.getListener().shouldPause());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// After switching the active network to a connected mobile one, shouldPause flips to true
		// with no looper idle in between, so the listener reads the network each time it is asked.
		assertTrue(DownloadManager.getListener().shouldPause());
	}

	@Test
	public void aLessonChangedSinceItsDownloadIsDownloadedAgainFromTheDownloadedList() throws Exception {
		Context app = CourseTabTest.lessonDevice();
		CourseTabTest.openLectures();
		// 1.1 was downloaded before the lesson changed (its modTime is 2026-10-01)
		String folder = android.os.Environment.getExternalStorageDirectory().getPath() + "/onlineschool/download/8001/60001";
		// Records 1.1 as already downloaded into its usual folder for the signed-in user.
		DownloadDao.insertDownload("8001", "60001", 0, UserSession.getUid(), folder, "1");
		// Sets the row's UpdateTime to before the lesson's modification time, which is what makes
		// the list offer an update for it.
		DbHelper.getInstance().execSql("update download set UpdateTime = ? where cwareID = ? and _id = ?", new Object[] { "2026-01-01 00:00:00", "8001", "60001" });
		Intent downloaded = new Intent(app, DownloadEndActivity.class).putExtra("cwareID", "8001").putExtra("cwid", "7001")
				.putExtra("subjectID", "101").putExtra("classTitle", "Lectures").putExtra("cwareurl", "http://127.0.0.1/media/cware/8001/");
		Activity list = Robolectric.buildActivity(DownloadEndActivity.class, downloaded).setup().get();
		assertTrue(CourseTabTest.waitForText(list, "更新"));
		// its "update" tapped and confirmed
		android.widget.ListView lessons = (android.widget.ListView) list.findViewById(R.id.download_end_list);
		for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
			if (lessons.getAdapter().getItem(i) instanceof com.obdera.chinaacc.phone.course.model.Lesson) {
				// getView with a null convertView builds a fresh row, and clicking its status view
				// opens the confirmation dialog; every Lesson row is clicked this way.
				lessons.getAdapter().getView(i, null, lessons).findViewById(R.id.videoDownloadStatusTextView).performClick();
			}
		}
		((ConfirmDeleteDialog) ShadowDialog.getLatestDialog()).getContentLayout().confirmButton.performClick();
		// Once the update is confirmed, creating the service runs the re-download; the loop below
		// allows about 15 s for it.
		Robolectric.buildService(DownloadService.class).create();
		for (int i = 0; i < 600 && !DownloadDao.isDownloaded("8001", "60001"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(DownloadDao.isDownloaded("8001", "60001"));
		// The video file is expected back in the same folder the original download used.
		assertTrue(new File(folder, "videofile.mp4").isFile());
	}

	/** Taps the download area of the lesson's row in the chapter list, as the user does, and lets the list redraw. */
	private static void tapDownload(Activity screen, String lesson) throws Exception {
		View row = row(screen, lesson);
		assertNotNull(lesson, row);
		// The click goes to the download area of the row, the same view a user taps.
		row.findViewById(R.id.progressLayout).performClick();
		// Eight rounds of idling and 25 ms sleeps, about 200 ms, let the list redraw so the next
		// lookup sees the new state.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/**
	 * Searches only the list's currently attached children by lesson name and returns null when
	 * none matches; tapDownload turns that null into an assertion failure named after the lesson.
	 */
	private static View row(Activity screen, String lesson) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.videoListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.videoNameTextView);
			if (name != null && lesson.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
