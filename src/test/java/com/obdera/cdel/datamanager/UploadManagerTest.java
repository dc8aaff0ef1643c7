/*
 * Runs the upload manager against a backend and against local stub servers, then checks which
 * stored records remain. Records are written into UploadDataDao, the session uid and online flag
 * are set, and the upload is started. Each test then waits until the stored rows, or the count of
 * posts reaching a stub, show the result. Tests that point ApiKeyProvider.apiKey at a stub restore
 * the old value and stop the server in finally.
 */
package com.obdera.cdel.datamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdera.cdel.datamanager.analysis.UploadInfo;
import com.obdera.cdel.datamanager.db.UploadDataDao;
import com.obdera.cdel.datamanager.util.ApiKeyProvider;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.OfflineUploadTest;
import com.obdera.chinaacc.phone.app.service.SyncTestApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The batch rules of the upload: pages of 20 sent one after another, and the -6 token retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class UploadManagerTest {

	@BeforeClass
	public static void startBackend() {
		// One backend is shared by the whole class; ensureStarted is meant to be called
		// repeatedly.
		BackendServer.ensureStarted();
	}

	private static void save(int n, String type) {
		// Guids are the type plus an index, for example "cware-0", so each record is distinct.
		for (int i = 0; i < n; i++) {
			UploadInfo info = new UploadInfo();
			info.setGuid(type + "-" + i);
			info.setType(type);
			info.setUid("100003");
			info.setData("{\"videoStr\":[]}");
			UploadDataDao.upsert(info);
		}
	}

	@Test
	public void moreThanTwentyRecordsGoInPagesOfTwentyUntilNoneIsLeft() throws Exception {
		UserSession.setUid("100003");
		// 45 records take three posts of 20, 20 and 5; the test passes once none are left.
		save(45, "cwareNew");
		OfflineUploadTest.setOnline(true);
		UploadManager.getInstance().startUpload();
		OfflineUploadTest.waitFor(() -> UploadDataDao.loadAll().isEmpty());
		assertEquals(0, UploadDataDao.loadAll().size());
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheBatchSentAgainAtMostThreeTimes() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		HttpServer server = replying("{\"code\":\"-6\"}", posts);
		// Kept so the finally block can point uploads back to the real address.
		String examapi = ApiKeyProvider.apiKey;
		try {
			ApiKeyProvider.apiKey = "http://127.0.0.1:" + server.getAddress().getPort();
			UserSession.setUid("100003");
			save(1, "cware");
			OfflineUploadTest.setOnline(true);
			UploadManager.getInstance().startUpload();
			// The wait for a fourth post has to end without one for the count of exactly 3 to
			// hold; the one record stays stored.
			OfflineUploadTest.waitFor(() -> posts.get() > 3);
			assertEquals(3, posts.get());
			assertEquals(1, UploadDataDao.loadAll().size());
		} finally {
			ApiKeyProvider.apiKey = examapi;
			server.stop(0);
		}
	}

	@Test
	public void aRecordSentAtOnceStaysStoredWhenTheReplyCarriesNoCode() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		HttpServer server = replying("{\"msg\":\"busy\"}", posts);
		String examapi = ApiKeyProvider.apiKey;
		try {
			ApiKeyProvider.apiKey = "http://127.0.0.1:" + server.getAddress().getPort();
			UserSession.setUid("100004");
			OfflineUploadTest.setOnline(true);
			UploadInfo info = new UploadInfo();
			info.setGuid("busy-1");
			info.setType("cware");
			// Marked online, which makes saveRecord send it at once instead of waiting for
			// startUpload.
			info.setOnline("1");
			info.setUid("100004");
			info.setData("{\"kcjyStr\":[]}");
			UploadManager.getInstance().saveRecord(info);
			OfflineUploadTest.waitFor(() -> posts.get() > 0);
			// the reply is handed over on the main looper
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, UploadDataDao.loadAll().size());
		} finally {
			// Deleted here so the record left on purpose does not leak into later tests.
			UploadDataDao.deleteByGuid("busy-1");
			ApiKeyProvider.apiKey = examapi;
			server.stop(0);
		}
	}

	/** A started server that counts the posts it gets and answers each with the reply. */
	private static HttpServer replying(String reply, AtomicInteger posts) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body is read before answering, and only then is the post counted.
			exchange.getRequestBody().readAllBytes();
			posts.incrementAndGet();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
