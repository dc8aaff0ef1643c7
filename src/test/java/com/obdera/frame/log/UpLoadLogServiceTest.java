/*
 * Writes an error log file, registers AndroidLogger with LogUtil, creates UpLoadLogService and
 * sends the upload broadcast. It then polls the messages logged under the service's tag until
 * UPLOAD_SUCCESS appears. The second test runs the whole first test again and then checks that the
 * static LogUploader.uploading flag was cleared, so static LogUploader state is shared between the
 * two.
 */
package com.obdera.frame.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;
import com.obdera.frame.account.AccountTestApp;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The error-log upload: the broadcast LogUtil sends reaches UpLoadLogService, whose LogUploader posts
 * the file to the backend stand-in and reports its address there (UPLOAD_LOG), which answers code 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class UpLoadLogServiceTest {

	@Test
	public void theUploadBroadcastSendsTheErrorLogToTheServer() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		// The log is named after the package with the suffix .errorLog.txt, in external storage.
		// Its parent directories are created first so that the FileWriter can open it.
		File log = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + ".errorLog.txt");
		log.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(log)) {
			writer.write("encrypted error line\n");
		}
		LogUploader.enabled = true;
		LogUtil.register(new AndroidLogger());
		Robolectric.buildService(UpLoadLogService.class).create();
		app.sendBroadcast(new Intent("com.pritaren.upload_log"));
		// Each round moves the main looper's clock ahead by 50 ms and then sleeps 10 ms of real
		// time, so work on other threads can also progress. After 400 rounds, about 4 s of sleep,
		// the loop stops and the assertion decides.
		for (int i = 0; i < 400 && !said("UPLOAD_SUCCESS"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(said("UPLOAD_SUCCESS"));
	}

	/** An upload that went through frees the uploader for the next log. */
	@Test
	public void aDoneUploadLetsTheNextOneStart() throws Exception {
		theUploadBroadcastSendsTheErrorLogToTheServer();
		assertFalse(LogUploader.uploading);
	}

	/**
	 * Only messages logged under the UpLoadLogService tag are checked, and they must match
	 * exactly, not as a substring.
	 */
	private static boolean said(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpLoadLogService")) {
			if (message.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}
