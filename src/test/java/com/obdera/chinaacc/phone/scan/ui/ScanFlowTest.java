/*
 * Drives the book-code scanning screens end to end under Robolectric against the backend server.
 * scan() draws a QR code for a given text into a PNG and opens it in ScanMainActivity, then
 * follows each started intent through ScanLoadingActivity to ScanResultActivity. openQuestion()
 * goes on to ScanQuestionDetailActivity and waits until its answer count has text. Robolectric
 * never launches the next screen itself, so each step builds the next activity from the intent the
 * previous one started. Waiting uses idle(), and the user id set through the static UserSession
 * decides which dialog a course click brings up.
 */
package com.obdera.chinaacc.phone.scan.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.exam.newexam.util.ShowImageActivity;
import com.obdera.chinaacc.phone.scan.model.ScanFaq;
import com.obdera.chinaacc.phone.scan.player.PlayController;
import com.obdera.chinaacc.phone.scan.player.model.VideoInfo;
import com.obdera.chinaacc.phone.scan.view.SearchExamContentView;
import com.obdera.frame.account.AccountTestApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import backend.BackendServer;

/** The code of a book page, scanned from an image, opens the page's questions; a question opens with its analysis, its courses (played in the scan player; free views only for courses not bought) and its Q&A. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFlowTest {
	/**
	 * A fresh directory per test lets scan() create "code.png" under the same name every time;
	 * newFile throws if the name already exists, so scan() can run only once per test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aScannedBookCodeOpensItsQuestionWithTheAnalysis() throws Exception {
		Activity question = openQuestion();
		// The respond count is filled only from the server's reply for the question, so finding
		// 120 in it shows the question's data arrived and was shown.
		assertEquals(true, ((TextView) question.findViewById(R.id.respond_count_txt)).getText().toString().contains("120"));
	}

	@Test
	public void aCourseOfTheQuestionPlaysInTheScanPlayer() throws Exception {
		final List<DataSource> sources = new ArrayList<DataSource>();
		// Records every data source handed to a MediaPlayer and reports a duration of 600000 ms,
		// which is the "10:00" the progress text is checked against below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		// a user who has bought no course (stubs/server/data/users.json)
		UserSession.setUid("100003");
		Activity question = openQuestion();
		question.findViewById(R.id.courseBtn).performClick();
		ListView courses = (ListView) question.findViewById(R.id.scan_course_listView);
		// The adapter is set only once the server's course list has arrived; each round runs due
		// main-looper tasks and gives background replies 10 ms to land, up to 400 rounds.
		for (int i = 0; i < 400 && courses.getAdapter() == null; i++) {
			idle();
		}
		assertEquals(1, courses.getAdapter().getCount());
		// performItemClick needs a row view, so the adapter's own view for row 0 is built and
		// passed with position 0 and id 0.
		courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
		// the user has free views left: the dialog's free button plays the course
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费看课").performClick();
		Intent play = null;
		// getNextStartedActivity removes the intent it returns, so each poll sees only activities
		// started since the previous call.
		for (int i = 0; i < 400 && play == null; i++) {
			idle();
			play = shadowOf(question).getNextStartedActivity();
		}
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());

		// the player plays on Wi-Fi
		ConnectivityManager network = (ConnectivityManager) question.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is set before the player activity is built, so any connectivity check
		// made while it is created already sees a connected Wi-Fi network.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity player = Robolectric.buildActivity(PlayController.class, play).setup().get();
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.surfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder does not call its callbacks on its own, so the surface is created only
		// here; iterating a copy lets a callback add or remove callbacks without breaking the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// 40 rounds move the looper clock 40 × 50 ms = 2 s, so playback advances a little past its
		// start position.
		for (int i = 0; i < 40; i++) {
			idle();
		}
		// the device's player was given the address the server handed out for the course's video
		String url = ((VideoInfo) play.getSerializableExtra("video")).getUrl();
		// The URL is passed as the assertion message so that a failure shows the address the
		// player was actually given.
		assertEquals(url, true, url.startsWith("http://mobile.example/videos/6601.mp4?"));
		// The list holds exactly one entry, which shows the media was opened once, with that URL.
		assertEquals(Arrays.asList(DataSource.toDataSource(url)), sources);
		// it resumes at the course's start (30 s) and plays on
		String progress = ((TextView) player.findViewById(R.id.progressTextView)).getText().toString();
		// The pattern accepts 00:30 through 00:39; for example, a 30 s start plus the 2 s of
		// looper time above gives "00:32/10:00".
		assertEquals(progress, true, progress.matches("00:3[0-9]/10:00"));
	}

	@Test
	public void aFreeViewSpentShowsInThePurchaseDialogAsText() throws Exception {
		// a user of its own, who has bought nothing and has all free views
		UserSession.setUid("scan-" + System.nanoTime());
		ListView courses = courses(openQuestion());
		courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "免费看课").performClick();
		// The list was inflated in the question activity, so its context is the activity whose
		// started intents are polled below.
		Activity question = (Activity) courses.getContext();
		Intent play = null;
		for (int i = 0; i < 400 && play == null; i++) {
			idle();
			play = shadowOf(question).getNextStartedActivity();
		}
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());

		// the next course asks again, with the views left, in lines
		courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The text must contain a real newline; 9 remaining after the single view spent above
		// means the user started with 10.
		assertEquals(true, find(dialog, "尊敬的学员您好！\n您还可以免费观看9个视频讲解，购买后将可以享受全部课程服务") != null);
		// Width and height may still be 0, and createBitmap rejects 0, hence the minimum of 1;
		// drawing with native graphics makes the dialog's text render, so a rendering error fails
		// the test.
		dialog.draw(new Canvas(Bitmap.createBitmap(Math.max(1, dialog.getWidth()), Math.max(1, dialog.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aBoughtCoursePlaysWithoutSpendingAFreeView() throws Exception {
		// student1, who bought the course of the question's board (stubs/server/data/users.json, majors.json)
		UserSession.setUid("100001");
		ListView courses = courses(openQuestion());
		// Read before the click, so the comparison below catches any count the click spends.
		int free = AppPreferences.getInstance().getScanCourseVideoCount();
		courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
		Activity question = (Activity) courses.getContext();
		// No dialog button is pressed here: for this user the item click alone has to start the
		// player, or the loop ends with play still null.
		Intent play = null;
		for (int i = 0; i < 400 && play == null; i++) {
			idle();
			play = shadowOf(question).getNextStartedActivity();
		}
		assertEquals(PlayController.class.getName(), play.getComponent().getClassName());
		// the free views the purchase dialog offers are as many as before
		assertEquals(free, AppPreferences.getInstance().getScanCourseVideoCount());
	}

	@Test
	public void moreUnderAQuestionWithAPictureOpensItWhole() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Built on a bare Activity, so neither a scan screen nor the server is involved.
		SearchExamContentView question = new SearchExamContentView(screen);
		String html = "<p>Which entry?<img src=\"http://book.example/q12.png\"/></p>";
		question.setContent(html);
		// With an image in the content, the more-detail clicker starts ShowImageActivity.
		question.findViewById(R.id.more_detail_clicker).performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), opened.getComponent().getClassName());
		// The HTML has to arrive unchanged as the "content" extra.
		assertEquals(html, opened.getStringExtra("content"));
	}

	/** The question's course list, once the server has answered. */
	private static ListView courses(Activity question) throws InterruptedException {
		// Clicks the course tab and waits up to 400 idle rounds; the list comes back even if its
		// adapter is still null when the rounds run out.
		question.findViewById(R.id.courseBtn).performClick();
		ListView courses = (ListView) question.findViewById(R.id.scan_course_listView);
		for (int i = 0; i < 400 && courses.getAdapter() == null; i++) {
			idle();
		}
		return courses;
	}

	@Test
	public void theQuestionsQAListsTheAnswersOnTheServer() throws Exception {
		Activity question = openQuestion();
		question.findViewById(R.id.faqBtn).performClick();
		// the list's stub turns into the list once the server has answered
		View faqs = question.findViewById(R.id.scan_faq_list);
		for (int i = 0; i < 400 && !(faqs instanceof ListView); i++) {
			idle();
			faqs = question.findViewById(R.id.scan_faq_list);
		}
		// The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// leaves only the FAQ rows, so the count below excludes headers.
		ListAdapter list = ((HeaderViewListAdapter) ((ListView) faqs).getAdapter()).getWrappedAdapter();
		assertEquals(1, list.getCount());
		assertEquals("Why is a loan not an asset?", ((ScanFaq) list.getItem(0)).getContent());
	}

	@Test
	public void aCodeTheServerDoesNotKnowShowsNothingFound() throws Exception {
		// The result screen still opens for an unknown code, and the check is that it shows its
		// no-data container instead of a list.
		Activity result = scan("http://book.example/scan?c=00000000_1");
		assertEquals(View.VISIBLE, result.findViewById(R.id.scan_no_data_container).getVisibility());
		// This title differs from the one openQuestion checks after a code the server knows.
		assertEquals("查询结果", ((TextView) result.findViewById(R.id.titlebarTextView)).getText().toString());
	}

	@Test
	public void aCodeWhosePageIsNotANumberOpensAsAForeignCode() throws Exception {
		// The part after the underscore is not digits, which is what this test expects to send the
		// code out as a foreign link.
		String code = "http://book.example/scan?c=b7f3c2d1_back";
		// The loader is built directly with the "URI" extra, skipping ScanMainActivity and the
		// image decoding.
		Activity loader = Robolectric.buildActivity(ScanLoadingActivity.class, new Intent().putExtra("URI", code)).setup().get();
		Intent opened = shadowOf(loader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(code), opened.getData());
		// isFinishing is true here because the loader finished itself during setup, right after
		// handing the URI to ACTION_VIEW.
		assertEquals(true, loader.isFinishing());
	}

	@Test
	public void aQuestionOpenedWithoutItsPaperListsItsCourses() throws Exception {
		Activity result = scan("http://book.example/scan?c=b7f3c2d1_12");
		ListView questions = (ListView) result.findViewById(R.id.scan_question_listView);
		// Logged in before the click, just as openQuestion does, so the click leads to the detail
		// screen.
		UserSession.setLoggedIn(true);
		questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		// Removing "scanResult" opens the detail screen without the paper it normally receives.
		detail.removeExtra("scanResult");
		Activity question = Robolectric.buildActivity(ScanQuestionDetailActivity.class, detail).setup().get();
		TextView answerCount = (TextView) question.findViewById(R.id.respond_count_txt);
		// The wait ends on the first non-empty answer count, showing the question loaded without
		// the paper.
		for (int i = 0; i < 400 && answerCount.getText().length() == 0; i++) {
			idle();
		}
		// Even without the paper the course list loads and holds its one course.
		assertEquals(1, courses(question).getAdapter().getCount());
	}

	/** Scans the book code of the server's data and opens its one question, once the analysis is shown. */
	private Activity openQuestion() throws Exception {
		Activity result = scan("http://book.example/scan?c=b7f3c2d1_12");
		// This title shows the code was recognised and a result came back.
		assertEquals("扫描识别", ((TextView) result.findViewById(R.id.titlebarTextView)).getText().toString());
		ListView questions = (ListView) result.findViewById(R.id.scan_question_listView);
		assertEquals(1, questions.getAdapter().getCount());

		// Must precede the click: the assertion below expects the click to start
		// ScanQuestionDetailActivity directly.
		UserSession.setLoggedIn(true);
		questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(ScanQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Built from the captured intent, since Robolectric does not start the activity itself.
		Activity question = Robolectric.buildActivity(ScanQuestionDetailActivity.class, detail).setup().get();
		TextView answerCount = (TextView) question.findViewById(R.id.respond_count_txt);
		// The answer count stays empty until the server's analysis arrives, so non-empty text
		// marks the question as loaded.
		for (int i = 0; i < 400 && answerCount.getText().length() == 0; i++) {
			idle();
		}
		return question;
	}

	/**
	 * Depth-first in child order, returning the first TextView whose text matches exactly, or null
	 * when no view in the tree matches.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Scans an image of the code and follows the screens to the scan's result. */
	private Activity scan(String code) throws Exception {
		// Called on each scan; the name indicates the server is started only when it is not
		// already running.
		BackendServer.ensureStarted();
		// Each set module of the 240 × 240 matrix becomes an opaque black pixel and each clear one
		// an opaque white pixel, which is the picture the scanner decodes.
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		File file = folder.newFile("code.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect and the saved pixels
			// match the matrix exactly.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An ACTION_VIEW intent with the file's URI hands the scanner the picture to decode
		// instead of a camera.
		Activity scanner = Robolectric.buildActivity(ScanMainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		// One idle round lets the scanner decode the picture and start the loader.
		idle();
		Intent loading = shadowOf(scanner).getNextStartedActivity();
		Activity loader = Robolectric.buildActivity(ScanLoadingActivity.class, loading).setup().get();
		Intent result = null;
		// The loader queries the server for the code, so its result intent can arrive only after
		// several rounds.
		for (int i = 0; i < 400 && result == null; i++) {
			idle();
			result = shadowOf(loader).getNextStartedActivity();
		}
		return Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
	}

	/**
	 * Advances the main looper 50 ms of virtual time, running every task due in that span, then
	 * sleeps 10 ms of real time so network threads can post their replies for the next round.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(10);
	}
}
