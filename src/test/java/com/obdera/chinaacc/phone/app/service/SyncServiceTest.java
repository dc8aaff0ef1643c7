package com.obdera.chinaacc.phone.app.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.dao.HistoryDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.frame.db.DbHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The sync service started with a command runs that sync: favourites saved offline are sent and marked synced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class SyncServiceTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Test
	public void theFavouriteCommandUploadsTheUnsyncedFavourites() throws Exception {
		UserSession.setUid("100003");
		OfflineUploadTest.setOnline(true);
		DbHelper.getInstance().execSQL("insert into qz_member_fav_ques(sitecourseid, chapterid, paperViewID, questionID, userid, "
				+ "synstatus) values ('5101', 0, 4401, 7001, '100003', '1')");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class).putExtra("cmd", "FAVORATE_QUESTION");
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
		service.startCommand(0, 2);
		OfflineUploadTest.waitFor(() -> OfflineUploadTest.countApp("select count(*) from qz_member_fav_ques where synstatus = '1'") == 0);
		assertEquals(0, OfflineUploadTest.countApp("select count(*) from qz_member_fav_ques where synstatus = '1'"));
		service.destroy();
	}

	/** Shared viewing records: one watched while the upload is on its way is not marked sent with the others. */
	@Test
	public void aSharedRecordSavedWhileTheUploadIsInFlightStaysUnsynced() throws Exception {
		// a fresh database: the helper may still hold an earlier run's
		DbHelper.getInstance().close();
		UserSession.setUid("100004");
		OfflineUploadTest.setOnline(true);
		HistoryDao.addRecord("60001", "100004", "8001", "101", "1");
		new CourseRecordSync(RuntimeEnvironment.getApplication()).syncCourseRecords();
		// the next video is watched before the server answers
		HistoryDao.addRecord("60002", "100004", "8001", "101", "1");
		String sent = "select count(*) from history where Uid = '100004' and _id = '60001' and GongJianSynStatus = 1";
		OfflineUploadTest.waitFor(() -> OfflineUploadTest.countApp(sent) == 1);
		assertEquals(1, OfflineUploadTest.countApp(sent));
		assertEquals(1, OfflineUploadTest.countApp("select count(*) from history where Uid = '100004' and _id = '60002' "
				+ "and GongJianSynStatus <> 1"));
	}

	/** Learning history: a video watched while the upload is on its way is sent next time, not marked sent now. */
	@Test
	public void aHistoryRowSavedWhileTheUploadIsInFlightStaysUnsynced() throws Exception {
		// a fresh database: the helper may still hold an earlier run's
		DbHelper.getInstance().close();
		UserSession.setUid("100005");
		OfflineUploadTest.setOnline(true);
		CwareInfo cware = new CwareInfo();
		cware.setCwareId("8101");
		cware.setCwId("7101");
		cware.setCwareUrl("http://media/8101/");
		CourseCwareDao.saveCware("101", cware, "1101");
		HistoryDao.addRecord("60011", "100005", "8101", "101", "0");
		new LearningHistorySync(RuntimeEnvironment.getApplication()).syncLearningRecords();
		// the next video of the same class is watched before the server answers
		HistoryDao.addRecord("60012", "100005", "8101", "101", "0");
		String sent = "select count(*) from history where Uid = '100005' and _id = '60011' and synstatus = 1";
		OfflineUploadTest.waitFor(() -> OfflineUploadTest.countApp(sent) == 1);
		assertEquals(1, OfflineUploadTest.countApp(sent));
		assertEquals(1, HistoryDao.listRecentUnsynced14Days("100005").size());
	}
}
