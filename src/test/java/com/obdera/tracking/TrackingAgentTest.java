package com.obdera.tracking;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.analysis.store.AnalysisDbHelper;
import com.obdera.chinaacc.phone.app.service.SyncTestApp;
import com.obdera.play.model.DeviceType;
import com.obdera.play.model.SiteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A login and a video play are written to analysis.db and leave it once the server took them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class TrackingAgentTest {

	private static int rows(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void aLoginAndAVideoPlayAreRecordedAndUploaded() {
		BackendServer.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		TrackingAgent.init(app, SiteType.CURRENT, DeviceType.ANDROID_PHONE);
		// analysis.db stays open for the process: earlier tests' rows may still wait in it
		SQLiteDatabase db = AnalysisDbHelper.getDatabase(app);
		int logins = rows(db, "USER_LOGIN_INFO"), videos = rows(db, "VIDEO_INFO");
		TrackingAgent.loginUser("100003", "student1");
		TrackingAgent.courseUserPlayVideoRecord("100003", "2001", "v1", true, "0", "http://127.0.0.1/video/v1");
		assertEquals(logins + 1, rows(db, "USER_LOGIN_INFO"));
		assertEquals(videos + 1, rows(db, "VIDEO_INFO"));

		TrackingAgent.upload();
		assertEquals(0, rows(db, "USER_LOGIN_INFO"));
		assertEquals(0, rows(db, "VIDEO_INFO"));
	}
}
