/*
 * Sends ScanResultRequest and QuestionAnalysisRequest to the local BackendServer. Both requests
 * report through one ScanCallback, which copies each Message into a one-slot array. The await
 * helper polls that slot while advancing the main looper, then empties it for the next request.
 * The first test chains the two requests, feeding the page's first question into the analysis
 * request. The second test expects a failure message with what set to -1.
 */
package com.obdera.chinaacc.phone.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.chinaacc.phone.scan.request.QuestionAnalysisRequest;
import com.obdera.chinaacc.phone.scan.request.ScanResultRequest;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** A book's code (book guid and page, as ScanLoadingActivity keeps them) names its page; a question of it opens with its analysis. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ScanCodeTest {

	/**
	 * The one-element final array lets the anonymous callback store its result where await can
	 * read it.
	 */
	private final Message[] answer = new Message[1];
	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void handleResult(Message message) {
			// Message.obtain copies the message, because Android may recycle the original once
			// handleResult returns.
			answer[0] = Message.obtain(message);
		}
	};

	/**
	 * Polls up to 400 rounds, each advancing the main looper 50 ms and sleeping 10 ms so network
	 * threads can progress. Clearing the slot makes the next call wait for a fresh answer. On
	 * timeout it returns null.
	 */
	private Message await() throws InterruptedException {
		for (int i = 0; i < 400 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		Message message = answer[0];
		answer[0] = null;
		return message;
	}

	@Test
	public void aScannedPageOpensItsQuestionWithTheAnalysis() throws Exception {
		BackendServer.ensureStarted();
		// The request is sent with whatever token and version code the session holds, and the
		// backend's answer depends on them.
		UserSession.setToken("b7f3c2d1");
		UserSession.setVersionCode(12);
		new ScanResultRequest(callback).sendRequest();
		ScanPaper page = (ScanPaper) await().obj;
		assertEquals("Basic Accounting, exercise book", page.getPaperName());
		assertEquals("Assets and liabilities", page.getPoints().get(0).getPointName());

		QuestionAnalysisRequest analysis = new QuestionAnalysisRequest(callback);
		analysis.setAnalysis(page.getQuestionAnalyses().get(0));
		analysis.send();
		ScanQuestionAnalysis question = (ScanQuestionAnalysis) await().obj;
		assertEquals("B", question.getAnswer());
		assertEquals("Cash on hand is an asset; a loan is a liability.", question.getAnalysis());
		assertEquals("7701", question.getPoints().get(0).getPointId());
	}

	@Test
	public void aCodeTheServerDoesNotKnowFails() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setToken("00000000");
		UserSession.setVersionCode(1);
		new ScanResultRequest(callback).sendRequest();
		// No page comes back here; the callback receives a message whose what is -1.
		assertEquals(-1, await().what);
	}
}
