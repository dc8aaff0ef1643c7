/*
 * Saves one class and a play record for the same video for two users, then marks history as synced
 * while u1 is the session user. It checks that only u1's record leaves the unsent list of the last
 * fourteen days and that u2's record stays in it.
 */
package com.obdera.chinaacc.phone.course.dao;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The play history of two users on one device, as the history upload marks it sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class HistorySyncTest {

	@Test
	public void syncingOneUsersHistoryLeavesAnotherUsersUnsent() {
		DbHelper.init(RuntimeEnvironment.getApplication());
		// a fresh database for this test: the helper may still hold an earlier test's
		DbHelper.getInstance().close();
		CwareInfo cware = new CwareInfo();
		cware.setCwareId("8001");
		cware.setCwId("7001");
		cware.setCwareUrl("http://media/8001/");
		// Both history records below refer to this class ware 8001 under subject 101.
		CourseCwareDao.saveCware("101", cware, "1101");
		HistoryDao.addRecord("60001", "u1", "8001", "101", "0");
		HistoryDao.addRecord("60001", "u2", "8001", "101", "0");

		// the server took u1's upload
		UserSession.setUid("u1");
		// markAllSynced takes no user argument; it acts for the uid set on UserSession just
		// before, which is why the session has to be set first.
		HistoryDao.markAllSynced();
		assertEquals(0, HistoryDao.listRecentUnsynced14Days("u1").size());
		assertEquals(1, HistoryDao.listRecentUnsynced14Days("u2").size());
	}
}
