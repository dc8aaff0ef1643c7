/*
 * Checks the paper download path against the local backend server and the database it leaves. The
 * first test runs ExamPaperRepository.loadPaperQuestions for paper 4401. It then reads the stored
 * question row, its option count and the cache stamp straight through SQL with single. The second
 * test builds an encrypted reply whose option list is absent and parses it on its own thread. It
 * then requires that another thread can still write to the database within ten seconds. Both tests
 * need PaperFixture.storePaper to prepare the app first.
 */
package com.obdera.chinaacc.phone.exam.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import backend.BackendServer;
import com.obdera.chinaacc.phone.exam.PaperFixture;
import com.obdera.chinaacc.phone.exam.request.ExamDataParser;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Downloading a paper's questions from the exam server into the local question bank. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamPaperRepositoryTest {

	@Test
	public void aDownloadedPaperIsStoredWithItsAnswersAndOptions() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		UserPrefs.init(app);
		CacheUtils.init(app);
		// With the cache emptied, the isCacheExpired check below can pass only if this download
		// stamped the paper's key.
		CacheUtils.clearAll();

		// The assertions follow with no waiting, so the test relies on this call finishing its
		// download and database writes before it returns.
		new ExamPaperRepository(app).loadPaperQuestions("4401", 401, PaperFixture.CENTER);

		// read by SQL: ExamDao.loadQuestion reads the id columns under blank (hidden) names, so it loads nothing
		assertEquals("Which are assets?|ABD|Receivables, cash and stock are assets.",
				single("select content || '|' || answer || '|' || analysis from qz_question where _id = ?", "7002"));
		assertEquals("4", single("select count(*) from qz_question_option where questionID = ?", "7002"));
		// The key is the paper URL, then the paper id, then the center, in that order; any other
		// string would look expired and fail the check.
		assertFalse(CacheUtils.isCacheExpired(1, ExamApiUrls.getPaperUrl() + "4401" + PaperFixture.CENTER));
	}

	@Test
	public void aPaperThatFailsToParseLeavesTheDatabaseWritable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PaperFixture.storePaper(app);
		// the question list is there, the option list is missing
		JSONObject data = new JSONObject().put("questionInfoList", new JSONArray());
		// The reply follows the server's shape: code "1", and the payload under paramValue
		// encrypted with the configured AES_KEY.
		final JSONObject reply = new JSONObject().put("code", "1")
				.put("paramValue", AesUtil.encrypt(ConfigManager.getInstance().getValue("AES_KEY"), data.toString()));
		// parsed on a download thread, as ExamPaperRepository does
		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				ExamDataParser.parseQuestionData(reply.toString(), PaperFixture.CENTER);
			}
		});
		// join makes the parse, and any failure in it, finish before the write below is tried.
		download.start();
		download.join();

		// The FutureTask returns true only once run returns. If the delete blocked on a lock left
		// by the failed parse, get would time out after ten seconds and the test would fail.
		FutureTask<Boolean> write = new FutureTask<Boolean>(new Runnable() {
			@Override
			public void run() {
				DbHelper.getInstance().execSQL("delete from qz_paper_part");
			}
		}, true);
		new Thread(write).start();
		assertTrue(write.get(10, TimeUnit.SECONDS));
	}

	/**
	 * Returns the first column of the first row as a string, or null when there are no rows. The
	 * cursor is closed on every path.
	 */
	private static String single(String sql, String arg) {
		Cursor c = DbHelper.getInstance().rawQuery(sql, new String[] { arg });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
