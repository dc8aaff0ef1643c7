/*
 * Exercises the handout and note screens under Robolectric, against the local backend started by
 * BackendServer and a user signed in through CourseTabTest. The first two tests press NoteView's
 * save button and then poll NoteDao until the note's row appears, idling the main looper between
 * polls so callbacks posted by background work can run. The second test sets the section times
 * directly on the shared TimePointManager before saving. The last two drive BasePaper and
 * PaperLoader directly: one checks that a page counts as ready only once its WebView reports it
 * finished, the other that an empty reply falls back to the encrypted copy kept in the lesson
 * folder.
 */
package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Note;
import com.obdera.chinaacc.phone.course.player.NoteView;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.player.data.NoteDao;
import com.obdera.classroom.cdelplayer.paper.BasePaper;
import com.obdera.classroom.cdelplayer.paper.PaperCallback;
import com.obdera.classroom.cdelplayer.paper.PaperLoader;
import com.obdera.classroom.cdelplayer.paper.PaperTimeNode;
import com.obdera.classroom.cdelplayer.paper.TimePointManager;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

/** A lesson's handout opens from the server, and a note taken at a play position is saved on the handout's section there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class HandoutNoteTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theHandoutOpensAndANoteIsSavedOnTheSectionPlaying() throws Exception {
		BackendServer.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		// The helper is initialized with this test's application before signing in or any NoteDao
		// query touches the database.
		DbHelper.init(app);
		DbHelper.getInstance().close();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		CourseTabTest.signIn();

		Intent intent = new Intent(app, PaperActivity.class).putExtra("videoName", "1.1 The accounting cycle")
				.putExtra("cwareID", "8001").putExtra("videoID", "60001").putExtra("cwareUrl", "http://127.0.0.1/media/cware/8001/");
		PaperActivity handout = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
		// The handout view is expected as the first child of the paper layout; the cast fails if
		// something else is placed there first.
		BasePaper paper = (BasePaper) ((android.view.ViewGroup) handout.findViewById(R.id.paperLayout)).getChildAt(0);
		// Polls for up to 200 rounds of 25 ms, about 5 s, idling the main looper each round so the
		// page load and content injection can finish.
		for (int i = 0; i < 200 && !paper.isReady(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The HTML is passed as the failure message so a wrong page shows what was actually
		// loaded.
		assertTrue(paper.getHtml(), paper.getHtml().contains("Posting to the ledger"));
		// kept in the lesson's folder for offline reading
		assertTrue(new java.io.File(com.obdera.classroom.cwarepackage.download.DownloadHelper.getDownloadPath(), "8001/60001/paper.xml").isFile());

		// a note taken at 5:20 goes to the second section (from 300 s)
		NoteView notes = new NoteView(handout, 0, "8001", "60001", 320000, UserSession.getUid());
		((EditText) notes.getRootView().findViewById(R.id.noteContent)).setText("trial balance first");
		notes.getRootView().findViewById(R.id.saveNote).performClick();
		List<Note> saved = null;
		// The loop stops at the first non-empty query result, so a single save that wrote two rows
		// would still fail the size check below.
		for (int i = 0; i < 200 && (saved == null || saved.isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			saved = NoteDao.queryNotes("8001", "60001", UserSession.getUid());
		}
		assertEquals(1, saved.size());
		// 320000 ms is 320 s, past the second section's start at 300 s, so the note gets node id
		// "2" rather than "1".
		assertEquals("2", saved.get(0).getNodeId());
		assertEquals("trial balance first", saved.get(0).getContent());
		// Saving also shows the note list.
		assertEquals(View.VISIBLE, notes.getRootView().findViewById(R.id.noteListView).getVisibility());
	}

	/** A player whose lesson has played on to 5:20 since its note panel was opened at 0:00. */
	public static class PlayedOnPlayer extends PlayController {
		@Override
		public int getCurrentPlayPosition() {
			// Fixed at 320000 ms regardless of real playback, so the note's section can only come
			// from this value and not from the panel's starting position.
			return 320000;
		}
	}

	@Test
	public void aNoteSavedAfterPlaybackMovedOnGoesToTheSectionNowPlaying() throws Exception {
		BackendServer.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		DbHelper.init(app);
		DbHelper.getInstance().close();
		CourseTabTest.signIn();
		// sections: 1 from 0 s, 2 from 300 s
		PaperTimeNode first = new PaperTimeNode();
		first.setNodeId("1");
		// The first section ends where the second starts, so the boundary at 300 s belongs to
		// section 2.
		first.setEndTime(300);
		PaperTimeNode second = new PaperTimeNode();
		second.setNodeId("2");
		second.setStartTime(300);
		TimePointManager.getInstance(app).setTimeNodes(new ArrayList<PaperTimeNode>(Arrays.asList(first, second)));
		// Marks the nodes as loaded, so the note view uses them without waiting for a handout to
		// load.
		TimePointManager.getInstance(app).setLoaded(true);

		// The panel is opened at position 0, which would map to section 1; expecting "2" below
		// shows the position is read from the player at save time.
		NoteView notes = new NoteView(Robolectric.buildActivity(PlayedOnPlayer.class).get(), 0, "8001", "60001", 0,
				UserSession.getUid());
		((EditText) notes.getRootView().findViewById(R.id.noteContent)).setText("closing entries");
		notes.getRootView().findViewById(R.id.saveNote).performClick();
		List<Note> saved = null;
		for (int i = 0; i < 200 && (saved == null || saved.isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
			saved = NoteDao.queryNotes("8001", "60001", UserSession.getUid());
		}
		assertEquals(1, saved.size());
		assertEquals("2", saved.get(0).getNodeId());
	}

	@Test
	public void aHandoutIsShownOnceItsPageHasLoaded() {
		BasePaper paper = new BasePaper(RuntimeEnvironment.getApplication());
		paper.setHtml("<p>Posting to the ledger</p>");
		paper.showPaper();
		// Two seconds pass without a finished page, so readiness cannot come from a timer alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(paper.isReady());
		// Simulates the WebView finishing its blank host page; only after this does the handout
		// content get pushed into it.
		shadowOf(paper).getWebViewClient().onPageFinished(paper, "file:///android_asset/blank.html");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(paper.isReady());
		// The content reaches the page as a javascript: URL calling setContent rather than as a
		// loaded document.
		assertTrue(shadowOf(paper).getLastLoadedUrl().startsWith("javascript:setContent("));
	}

	@Test
	public void anEmptyReplyOfTheOldHandoutServiceShowsTheHandoutKeptInTheLessonFolder() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The cached handout is stored encrypted with the same key, "dev1", that is passed to
		// setPaperParams below, so the loader can read it back.
		Files.write(folder.newFile("paper.xml").toPath(), AesUtil.encrypt("dev1", "<p>Posting to the ledger</p>").getBytes("UTF-8"));
		// A thread-safe list, because the callbacks may arrive on a loader thread while the test
		// thread reads it.
		final List<String> shown = new CopyOnWriteArrayList<String>();
		PaperLoader loader = new PaperLoader(app, TimePointManager.getInstance(app));
		loader.setListener(new PaperCallback() {
			public void onGetPaperSuccess(String html) { shown.add(html); }
			public void onGetPaperFail() { shown.add("failed"); }
			public void onTimeListSuccess(List<PaperTimeNode> list) { }
			public void onTimeListFail() { }
		});
		loader.setPaperParams("8001", "http://127.0.0.1/media/cware/8001/", "60001", folder.getRoot().getPath(), "dev1");
		// An empty stream stands for the old service replying with nothing, which should make the
		// loader read the copy in the lesson folder.
		loader.handleOldPaper(new ByteArrayInputStream(new byte[0]));
		// Only sleeps and never idles the looper, so the callback must arrive without the main
		// thread running; this waits up to about 2 s.
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(20);
		}
		// Exactly one entry means no failure callback was sent alongside the fallback content.
		assertEquals(Arrays.asList("<p>Posting to the ledger</p>"), shown);
	}
}
