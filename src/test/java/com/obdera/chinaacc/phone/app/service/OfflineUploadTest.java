/*
 * Exercises the offline upload path. A paper score and a video span saved while the shadow
 * ConnectivityManager reports no network are queued as rows of DataDbManager's data_manager table.
 * Once CdelDataService exists and a connectivity broadcast arrives, those rows are sent to the
 * backend and removed, and the paper row is then marked with the server's reply. setOnline,
 * countApp and waitFor are public and static, and SyncServiceTest calls them too. The tests depend
 * on the static uid in UserSession and on the backend started before the class runs.
 */
package com.obdera.chinaacc.phone.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.cdel.datamanager.db.DataDbManager;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.StudyRecord;
import com.obdera.classroom.cdelplayer.paper.PaperPlayRecord;
import com.obdera.frame.db.DbHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

/**
 * A finished paper and a watched video recorded while offline wait in the data_manager table and
 * reach the server once the network comes back; the server's copy of the paper comes back on the
 * next score pull.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class OfflineUploadTest {

	/**
	 * Runs once before any test of the class, because the first test's queued uploads must reach
	 * the backend.
	 */
	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	/**
	 * Online installs a connected Wi-Fi NetworkInfo as the active network. Offline sets the active
	 * network to null, which the shadow reports as no connection.
	 */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Reads the first column of the first row, so the query must return a row, as aggregate
	 * queries such as count(*) do. The cursor is closed before the value is returned.
	 */
	static int count(String sql, String... args) {
		Cursor c = DataDbManager.getInstance().query(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Same as count, but reads the app's own database through DbHelper instead of the data
	 * manager's.
	 */
	public static int countApp(String sql, String... args) {
		Cursor c = DbHelper.getDatabase().query(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Runs the main looper until the condition holds (the requests answer on other threads). */
	public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. It returns without failing on timeout, which is
		// why every caller asserts the condition again afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aPaperAndAVideoRecordedOfflineAreUploadedWhenTheNetworkReturns() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The uid decides whose records are saved and whose data_manager rows the assertions below
		// count.
		UserSession.setUid("100002");
		// The test starts offline, so the two uploads below cannot reach the server and can only
		// queue their data.
		setOnline(false);
		// a finished paper (view 4402, centre 301) with one answer
		DbHelper.getInstance().execSQL("insert into qz_paper(paperID, centerID, paperViewID) values (402, 301, 4402)");
		DbHelper.getInstance().execSQL("insert into qz_member_paper_score(paperviewID, siteCourseID, paperScore, totalScore, "
				+ "spendTime, userid, createTime) values (4402, '5101', 10, 5, 95, '100002', datetime('now','localtime'))");
		// The new score row's _id is taken as the table's largest _id. That id ties the answer row
		// below to this score and names the paper passed to uploadUnsyncedPapers.
		int paper = countApp("select max(_id) from qz_member_paper_score");
		DbHelper.getInstance().execSQL("insert into qz_member_paper_question(paperScoreID, questionID, result, userAnswer, "
				+ "userScore) values (" + paper + ", 7001, 1, 'B', 2)");
		// a watched video span
		StudyRecord video = new StudyRecord();
		video.setUid("100002");
		video.setCwareId("2001");
		video.setVideoId("v1");
		video.setSpeed("1.0");
		video.setStartTime("0");
		video.setEndTime("300");
		video.setLastPosition("300");
		video.setStartTimestamp("2026-12-14 08:00:00");
		video.setEndTimestamp("2026-12-14 08:05:00");
		// Saved through UserActionService as a played span; the assertion after the saves expects
		// none of this uid's rows left in user_study_action_new.
		UserActionService.insertStudyRecord(video);

		// Both uploads run offline, so each leaves one queued row for this uid: the two counted
		// next.
		new PaperScoreSync(app).uploadUnsyncedPapers(paper);
		new CwareRecordSaver(app).saveCwareRecords(false);
		assertEquals(2, count("select count(*) from data_manager where userID = ?", "100002"));
		// Once the video span is queued, it no longer waits in the local study table as well.
		assertEquals(0, countApp("select count(*) from user_study_action_new where uid = ?", "100002"));

		// Creating the service is what lets the connectivity broadcast below trigger sending the
		// queued rows.
		Robolectric.buildService(CdelDataService.class).create();
		// The network is switched on before the broadcast so that the broadcast's handler sees a
		// connection when it runs.
		setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits until the whole table is empty, the rows of every user and not only this uid's.
		waitFor(() -> count("select count(*) from data_manager") == 0);
		assertEquals(0, count("select count(*) from data_manager"));
		// the server took the paper under its own id: the local row is marked with it
		String synced = "select count(*) from qz_member_paper_score where _id = " + paper + " and synstatus is not null";
		// A non-null synstatus is the local mark that the server's answer for the paper was
		// stored. It can arrive after the queue is already empty, hence this second wait.
		waitFor(() -> countApp(synced) == 1);
		assertEquals(1, countApp(synced));
	}

	@Test
	public void aStoppedUploadServiceNoLongerListensForNetworkChanges() {
		Context app = RuntimeEnvironment.getApplication();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Counts the receivers already registered for the connectivity action as a baseline, so
		// the check holds whatever else listens.
		int listening = shadowOf((Application) app).getReceiversForIntent(change).size();
		// Create, then destroy: a receiver registered on create and left registered after destroy
		// would leave the count one higher than the baseline.
		Robolectric.buildService(CdelDataService.class).create().destroy();
		assertEquals(listening, shadowOf((Application) app).getReceiversForIntent(change).size());
	}

	@Test
	public void theLectureRecordsSavedForUploadLeaveTheDeviceAlsoWhenAnotherUserHasMoreRecords() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Offline, so the upload below can only queue its records, and the queued rows can be
		// counted.
		setOnline(false);
		try {
			// another user of the device read 100 lectures of course 1000
			for (int i = 0; i < 100; i++) {
				// The times spread the records over minutes and seconds: i / 60 gives minute 10 or
				// 11 and i % 50 gives second 10 to 59. For example, i = 75 gives 09:11:35. Some
				// times repeat: i = 0 and i = 50 both give 09:10:10.
				UserActionService.saveStudyAction(lecture("100008", "1000", "j" + i, "2026-12-14 09:" + (10 + i / 60) + ":" + (10 + i % 50)));
			}
			// this user read one lecture of course 2001
			UserSession.setUid("100007");
			UserActionService.saveStudyAction(lecture("100007", "2001", "j1", "2026-12-14 08:00:00"));

			new CwareRecordSaver(app).uploadCwareRecords();
			assertEquals(1, count("select count(*) from data_manager where userID = ?", "100007"));
			// the record now waits in data_manager; kept here as well it would be sent again
			assertEquals(0, countApp("select count(*) from user_study_action where user_id = ?", "100007"));
			// The other user's 100 rows all stay: the upload took only this uid's record, although
			// that user has far fewer rows.
			assertEquals(100, countApp("select count(*) from user_study_action where user_id = ?", "100008"));
		} finally {
			// Cleanup of both databases runs even when an assertion fails, so later tests start
			// without these two users' rows.
			DataDbManager.getInstance().execSql("delete from data_manager where userID = ?", new Object[] { "100007" });
			DbHelper.getInstance().execSQL("delete from user_study_action where user_id in ('100007', '100008')");
		}
	}

	/**
	 * Builds a lecture play record with a fixed video and with 120 for both duration and play
	 * position; only user, class, lecture id and study time vary between calls.
	 */
	private static PaperPlayRecord lecture(String uid, String cware, String jy, String studyTime) {
		PaperPlayRecord record = new PaperPlayRecord();
		record.userId = uid;
		record.cwareId = cware;
		record.jyId = jy;
		record.videoId = "v1";
		record.studyTime = studyTime;
		record.duration = "120";
		record.videoPlayPosition = "120";
		return record;
	}
}
