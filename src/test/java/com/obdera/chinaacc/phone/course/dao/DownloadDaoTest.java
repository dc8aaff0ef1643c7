/*
 * Inserts a download record with one folder and moves it to another with DownloadDao.updatePath.
 * It then reads the Path column straight from the download table to confirm that the new folder
 * was stored in the row found by class ware id and video id.
 */
package com.obdera.chinaacc.phone.course.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A lesson's download record, as the downloader keeps it (download table, keyed by class and video id). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadDaoTest {

	@Test
	public void aDownloadsNewFolderIsKept() {
		DbHelper.init(RuntimeEnvironment.getApplication());
		// a fresh database for this test: the helper may still hold an earlier test's
		DbHelper.getInstance().close();
		DownloadDao.insertDownload("8001", "60001", 0, "u1", "/sdcard/old/8001/60001", "0");

		DownloadDao.updatePath("8001", "60001", "u1", "/sdcard/new/8001/60001");

		// The video id is kept in the _id column, so class ware 8001 together with _id 60001 picks
		// out exactly the row that was inserted.
		Cursor path = DbHelper.getInstance().rawQuery("select Path from download where CwareID = ? and _id = ?",
				new String[] { "8001", "60001" });
		path.moveToFirst();
		assertEquals("/sdcard/new/8001/60001", path.getString(0));
		path.close();
	}
}
