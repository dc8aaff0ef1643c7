/*
 * Robolectric tests for a class's training screens. The first stores a class with questions and
 * materials, opens the chapter screen, finds the materials and question lists in its fragments and
 * waits for both to load. It then opens the first question and reads the detail screen's logged
 * reply to see that the question was saved as done. The second taps a handout first on mobile
 * data, where the PDF screen shows its error and a Wi-Fi toast, and then on Wi-Fi, where the
 * downloaded file matches the served one byte for byte. The third opens a material whose title has
 * a percent sign; waits here use idle() plus 25 ms sleeps, up to 200 rounds.
 */
package com.obdera.chinaacc.phone.train.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.Screens;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.fragment.ChapterFragment;
import com.obdera.chinaacc.phone.course.fragment.TrainCenterFragment;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.ui.ChapterActivity;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.chinaacc.phone.train.model.QuestionItem;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.db.DbHelper;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A class's study materials and training questions (stubs/server/data/train.json), a question done being saved, and a material opened as a PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class TrainingTest {

	@Test
	public void aClassListsItsMaterialsAndQuestionsAndAQuestionOpenedIsSaved() throws Exception {
		BackendServer.ensureStarted();
		// The database is set up before CourseCwareDao writes to it below.
		DbHelper.init(RuntimeEnvironment.getApplication());
		// These are the uid and subject id of the session that the class and the saved question
		// belong to.
		UserSession.setUid("100001");
		UserSession.setSubjectId("101");
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		// as the class list keeps the class: with questions and materials, so all three tabs are shown
		cware.setQueNum(40);
		cware.setDatNum(3);
		// saveCware stores the class under course id 1101 before the screen is opened.
		CourseCwareDao.saveCware("1101", cware, "1101");
		// The class also reaches the screen as the cware_extra extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		ExpandableListView materials = null;
		ExpandableListView questions = null;
		// The two lists are found by fragment type; if a fragment is missing, its list stays null
		// and the wait below throws.
		for (Fragment f : chapters.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChapterFragment) {
				materials = (ExpandableListView) f.getView().findViewById(R.id.listview);
			} else if (f instanceof TrainCenterFragment) {
				questions = (ExpandableListView) f.getView().findViewById(R.id.listview);
			}
		}
		// idle() runs due tasks without moving the clock; 200 rounds with 25 ms sleeps give the
		// fetches about 5 s.
		for (int i = 0; i < 200 && (materials.getExpandableListAdapter() == null || questions.getExpandableListAdapter() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		ExpandableListAdapter sections = materials.getExpandableListAdapter();
		// The materials have two sections, the first with two entries; they are QuestionItem
		// objects that carry the title in getAnswer().
		assertEquals(2, sections.getGroupCount());
		assertEquals(2, sections.getChildrenCount(0));
		assertEquals("Cycle handout", ((QuestionItem) sections.getChild(0, 0)).getAnswer());
		ExpandableListAdapter papers = questions.getExpandableListAdapter();
		assertEquals(2, papers.getGroupCount());
		// The questions have two papers, and the first paper's first exam id is 7101.
		assertEquals(7101, ((QuestionDetail) papers.getChild(0, 0)).getExamId());

		// opening the first question shows it and saves it as done for the user
		int position = questions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// The click takes a flat row number, which counts group header rows; getFlatListPosition
		// turns group 0, child 0 into that number.
		questions.performItemClick(null, position, 0);
		Intent opened = shadowOf(chapters).getNextStartedActivity();
		assertEquals("Which step opens the accounting cycle?", opened.getStringExtra("title"));
		// The question page is loaded from the qz/question address with a query.
		assertTrue(opened.getStringExtra("url").startsWith("http://127.0.0.1/qz/question?"));
		// Only setup is run, and the test then waits for the detail screen's reply logged under
		// its class name.
		Robolectric.buildActivity(TrainDetailActivity.class, opened).setup();
		String tag = TrainDetailActivity.class.getName();
		// The loop waits until the logged reply holds a code field.
		for (int i = 0; i < 200 && !reply(tag).contains("\"code\""); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The reply's code must be "1"; the whole log is the failure message.
		assertTrue(reply(tag), reply(tag).contains("\"code\":\"1\""));
	}

	@Test
	public void aMaterialTappedInTheChapterListDownloadsOnWifiAndOpensAsPdf() throws Exception {
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		UserSession.setUid("100001");
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		// This class has only a material count set, and no questions.
		cware.setDatNum(3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		ExpandableListView materials = null;
		for (Fragment f : chapters.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChapterFragment) {
				materials = (ExpandableListView) f.getView().findViewById(R.id.listview);
			}
		}
		// the list, and the server's time that signs a material's address
		for (int i = 0; i < 200 && (materials.getExpandableListAdapter() == null || !String.valueOf(AppPreferences.getInstance().getTimestamp()).matches("\\d+")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Mounted storage is set once here and holds for both taps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The handout's flat row is found once and used for both taps.
		int handout = materials.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));

		// on mobile data, with downloads on Wi-Fi only (the default), the download check says so
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Even on mobile data the tap starts PdfActivity, which is built from the next started
		// intent.
		materials.performItemClick(null, handout, 0);
		PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, shadowOf(chapters).getNextStartedActivity()).setup().get();
		// The loop waits until the screen shows load_err, the outcome of the Wi-Fi check.
		for (int i = 0; i < 200 && pdf.findViewById(R.id.load_err).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The toast carries the app's please-use-Wi-Fi string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.global_please_use_wifi), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, pdf.findViewById(R.id.load_err).getVisibility());

		// on Wi-Fi the handout downloads and its file is shown
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The same row is tapped again, now on Wi-Fi.
		materials.performItemClick(null, handout, 0);
		Intent opened = shadowOf(chapters).getNextStartedActivity();
		assertEquals("Cycle handout", opened.getStringExtra("title"));
		pdf = Robolectric.buildActivity(PdfActivity.class, opened).setup().get();
		// The shown file must equal, byte for byte, the file at that data path on disk.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/web/127.0.0.1/media/train/301.pdf")),
				Files.readAllBytes(shownFile(pdf).toPath()));
		// Drawing the whole window last makes the test fail if rendering the shown PDF throws.
		Screens.draw(pdf.getWindow().getDecorView());
	}

	@Test
	public void aMaterialWithAPercentInItsTitleOpens() throws Exception {
		BackendServer.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The PDF screen is opened directly, with its url and title extras, on Wi-Fi and mounted
		// storage.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
				.putExtra("url", "http://127.0.0.1/media/train/302.pdf").putExtra("title", "VAT at 13%");
		PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
		// The saved file is named after the title plus .pdf, with the percent sign kept as is:
		// "VAT at 13%" becomes "VAT at 13%.pdf".
		assertEquals("VAT at 13%.pdf", shownFile(pdf).getName());
	}

	/** The file the screen's PDF view shows, once its download has ended. */
	private static File shownFile(PdfActivity pdf) throws Exception {
		// PDFView keeps its file in a private field named file, which is read through reflection.
		Field shown = PDFView.class.getDeclaredField("file");
		shown.setAccessible(true);
		PDFView view = (PDFView) pdf.findViewById(R.id.pdfView);
		// The loop polls until the field is set, for up to 200 rounds; after that null is returned
		// and the caller fails on it.
		for (int i = 0; i < 200 && shown.get(view) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return (File) shown.get(view);
	}

	private static String reply(String tag) {
		StringBuilder logged = new StringBuilder();
		// All messages logged under the tag are joined, so a reply split over several log calls
		// still matches.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			logged.append(item.msg);
		}
		return logged.toString();
	}
}
