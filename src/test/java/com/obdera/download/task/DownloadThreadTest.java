/*
 * Runs one DownloadThread block against the local backend server for a media path the server does
 * not have. The block must report itself failed rather than completed.
 */
package com.obdera.download.task;

import static org.junit.Assert.assertTrue;

import com.obdera.frame.account.AccountTestApp;

import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A block of a lesson's download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class DownloadThreadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aBlockAnsweredWithoutItsPartIsReportedFailedSoTheDownloaderAsksAgain() throws Exception {
		BackendServer.ensureStarted();
		// The downloader's callbacks are left empty, because only the block's own failed flag is
		// checked.
		BaseFileDownloader downloader = new BaseFileDownloader() {
			public void onPrepared() { }
			public void onProgressUpdate() { }
		};
		DownloadThread block = new DownloadThread(downloader, new URL("http://127.0.0.1/media/cware/8001/60001/gone.mp4"),
				folder.getRoot().getPath(), "videofile.mp4", 100, 0, 1);
		// run() is called directly on the test thread, so the block has finished when it returns.
		block.run();
		assertTrue(block.isFailed());
	}
}
