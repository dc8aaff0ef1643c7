/*
 * Drives the course tab's activities against the local backend. These are CourseActivity with its
 * subject tabs and cards, the trial catalogue by major, and the class, chapter, evaluation and
 * task-exam screens. Each test starts with a closed database helper and a logged-out session, and
 * calls signIn when it needs an account. It then builds the activity and polls with waitForText,
 * which idles the main looper until the text appears anywhere in the window's view tree. The
 * network state is switched through the shadow ConnectivityManager. openLectures, onWifi,
 * lessonDevice and waitForText are static and package-visible.
 */
package com.obdera.chinaacc.phone.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.Screens;
import com.obdera.chinaacc.phone.course.fragment.VideoFragment;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.exam.ui.selfhelp.TaskExamActivity;
import com.obdera.chinaacc.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.db.DbHelper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

/** The course tab's screens against the backend's stand-in, as student1 (who bought subjects 101 and 102). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class CourseTabTest {

	@Before
	public void start() throws Exception {
		BackendServer.ensureStarted();
		DbHelper.init(RuntimeEnvironment.getApplication());
		DbHelper.getInstance().close();
		// Logged out by default; tests that need an account call signIn themselves.
		UserSession.setLoggedIn(false);
		// as the app's application does on start
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	/** The course tab reads the push history, whose provider keeps its first instance (with this test's context) in a static. */
	@After
	public void forgetPushHistory() throws Exception {
		// The field is private and static, so it is reached by reflection. If the provider's field
		// were renamed, getDeclaredField would throw in every test's teardown.
		Field first = JPushHistoryContentProvider.class.getDeclaredField("jpush");
		first.setAccessible(true);
		first.set(null, null);
	}

	@Test
	public void myCoursesShowOneTabPerBoughtSubjectWithItsCards() throws Exception {
		signIn();
		// setup takes the activity through create, start, resume and visible; the subjects then
		// arrive asynchronously, hence the waits.
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		assertTrue(waitForText(courses, "Basic Accounting"));
		assertTrue(waitForText(courses, "Financial Regulations"));
		// the first subject's page: study report, continue-study and continue-exam cards
		assertNotNull(courses.findViewById(R.id.tv_days));
		assertNotNull(courses.findViewById(R.id.tv_all_class));
		assertNotNull(courses.findViewById(R.id.tv_all_exam));
		// the study report card: the days left to the subject's exam (2027-05-20 in the backend's data)
		long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.of(2027, 5, 20));
		assertTrue(waitForText(courses, Math.max(0, days) + "天"));
		// with no study history, the continue-study card offers the subject's first class
		assertTrue(waitForText(courses, "讲师：Wang Li"));
		assertTrue(waitForText(courses, "开始听课"));
		// and the continue-exam card the subject's practice centre
		assertTrue(waitForText(courses, "Accounting practice bank"));

		// choosing a subject: bought as the kept list says, special only for the remark 294
		courses.saveCourseInfo(subject("102", "294"), "");
		assertTrue(UserSession.isBought());
		assertTrue(UserSession.isSpecialSubject());
		// A second subject resets both flags, so they are worked out for each chosen subject
		// rather than only ever set.
		courses.saveCourseInfo(subject("201", "29"), "");
		assertFalse(UserSession.isBought());
		assertFalse(UserSession.isSpecialSubject());
	}

	@Test
	public void afterLogoutTheCoursesShownBeforeAreGone() throws Exception {
		signIn();
		org.robolectric.android.controller.ActivityController<CourseActivity> tab = Robolectric.buildActivity(CourseActivity.class).setup();
		assertTrue(waitForText(tab.get(), "Financial Regulations"));
		// Logging out only flips the session flag; the pause and resume make the tab read it
		// again.
		UserSession.setLoggedIn(false);
		tab.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Absence is checked once, after idling, since waitForText only waits for text to appear.
		assertFalse(hasText(tab.get().getWindow().getDecorView(), "Financial Regulations"));
	}

	@Test
	public void loggedOutTheCourseTabOffersLogin() {
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		// Logged out, even remark 294 sets neither flag.
		courses.saveCourseInfo(subject("101", "294"), "tabclassroomClassList");
		assertFalse(UserSession.isBought());
		assertFalse(UserSession.isSpecialSubject());
		// The bar's right view is the login offer: visible here, and a click on it starts
		// LoginActivity.
		TextView login = courses.getRightView();
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		Intent next = shadowOf(courses).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void trialCoursesAreListedByMajor() throws Exception {
		Activity trial = Robolectric.buildActivity(AuditionMainActivity.class).setup().get();
		assertTrue(waitForText(trial, "Accounting Certificate"));
		assertTrue(waitForText(trial, "Basic Accounting"));
		assertTrue(waitForText(trial, "Financial Regulations"));

		// the title opens the major picker; the major it hands back is shown
		trial.findViewById(R.id.ll_bar_title).performClick();
		Intent picker = shadowOf(trial).getNextStartedActivity();
		assertEquals(MajorActivity.class.getName(), picker.getComponent().getClassName());
		// The majors stored by the first load supply the major to hand back, so they must already
		// be kept by then.
		Subject other = MajorDao.listMajors().get(1);
		// The second stored major comes back as the picker's result under the extra "major".
		shadowOf(trial).receiveResult(picker, 1227, new Intent().putExtra("major", other));
		assertTrue(waitForText(trial, "Intermediate Accountant"));
		assertTrue(waitForText(trial, "Financial Management"));

		// offline, the majors kept from that visit are shown
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(AuditionMainActivity.class).setup().get();
		assertTrue(waitForText(offline, "Accounting Certificate"));
		assertTrue(waitForText(offline, "Basic Accounting"));
	}

	@Test
	public void aRetryThatLoadsTheMajorsHidesTheErrorPanel() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline from the start, so the first load of the majors fails and shows the error panel.
		shadowOf(network).setActiveNetworkInfo(null);
		Activity trial = Robolectric.buildActivity(AuditionMainActivity.class).setup().get();
		ViewGroup error = (ViewGroup) trial.findViewById(R.id.load_err_layout);
		assertEquals(View.VISIBLE, error.getVisibility());

		onWifi();
		// The retry control has no id used here, so the panel is searched for its first Button.
		button(error).performClick();
		assertTrue(waitForText(trial, "Basic Accounting"));
		assertEquals(View.GONE, error.getVisibility());
	}

	/**
	 * Depth-first search that returns the first Button in child order, or null when the group
	 * holds none.
	 */
	private static View button(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = child instanceof android.widget.Button ? child
					: child instanceof ViewGroup ? button((ViewGroup) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aSessionTheServerNoLongerKnowsIsSignedOut() throws Exception {
		// A session marked logged in whose sid the backend does not accept.
		UserSession.setUid("100001");
		UserSession.setSid("expired");
		UserSession.setLoggedIn(true);
		CourseActivity courses = Robolectric.buildActivity(CourseActivity.class).setup().get();
		// Polls up to 200 rounds of 25 ms, until one of the tab's replies has logged the session
		// out.
		for (int i = 0; i < 200 && UserSession.isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertFalse(UserSession.isLoggedIn());
		// Once the session is dropped, the login offer is shown again.
		assertEquals(View.VISIBLE, courses.getRightView().getVisibility());
	}

	@Test
	public void aBoughtSubjectListsItsClassesWithProgress() throws Exception {
		signIn();
		UserSession.setSubjectId("101");
		UserSession.setSubjectName("Basic Accounting");
		UserSession.setBought(true);
		Activity classes = Robolectric.buildActivity(CwareActivity.class).setup().get();
		assertTrue(waitForText(classes, "Lectures"));
		// Progress is shown with one decimal and a percent sign.
		assertTrue(waitForText(classes, "35.0%"));
	}

	@Test
	public void aClassListsItsChaptersAndLessons() throws Exception {
		signIn();
		UserSession.setSubjectId("101");
		UserSession.setBought(true);
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareName("Basic Accounting");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		Activity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		assertTrue(waitForText(chapters, "Chapter 1 What accounting is"));
		assertTrue(waitForText(chapters, "Chapter 2 Accounts and double entry"));
		// the chapters come newest first (video_part by partorder desc); the first one is open
		assertTrue(waitForText(chapters, "2.1 Double entry"));
	}

	@Test
	public void aUnitsHomeworkButtonOpensTheTaskExamWithTheServersQuestions() throws Exception {
		signIn();
		UserSession.setSubjectId("101");
		UserSession.setBought(true);
		// what choosing a subject of major 294 sets (CourseActivity.saveCourseInfo); none of the backend's majors is one
		UserSession.setSpecialSubject(true);
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		assertTrue(waitForText(chapters, "2.1 Double entry"));
		// the homework of chapter 2 (shown first)
		chapters.findViewById(R.id.taskExamButton).performClick();
		// Reset right after the click, so the special flag does not stay set for later tests; the
		// started intent already exists by then.
		UserSession.setSpecialSubject(false);
		Intent homework = shadowOf(chapters).getNextStartedActivity();
		assertEquals(TaskExamActivity.class.getName(), homework.getComponent().getClassName());

		// The captured intent is replayed into a real TaskExamActivity, which loads its questions
		// from the backend.
		TaskExamActivity exam = Robolectric.buildActivity(TaskExamActivity.class, homework).setup().get();
		assertTrue(waitForText(exam, "1.On which side does an asset account record an increase?"));
		assertTrue(waitForText(exam, "A.Debit"));
		assertTrue(waitForText(exam, "B.Credit"));
		Screens.draw(exam.getWindow().getDecorView());
		// The counter reads question 1 of 2 once the view has been drawn.
		assertEquals("1/2", ((TextView) exam.findViewById(R.id.countTextView)).getText().toString());
	}

	@Test
	public void theContinueStudyCardResumesTheLastLessonPlayed() throws Exception {
		openLectures();
		// the history another device uploaded for student1
		String played = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 60000));
		Properties settings = ConfigManager.getInstance().getProperties();
		// The form's history field is URL-encoded JSON naming this uid, class 8001, video 60001, a
		// nextBeginTime and the update time.
		post(settings.getProperty("courseapi") + settings.getProperty("COURSE_HISTORY_SAVENEXTBEGINETIME_INTERFACE"),
				"history=" + URLEncoder.encode("[{\"uid\":\"" + UserSession.getUid() + "\",\"cwareid\":\"8001\",\"videoid\":\"60001\","
						+ "\"nextBeginTime\":\"120\",\"updateTime\":\"" + played + "\"}]", "UTF-8"));

		org.robolectric.android.controller.ActivityController<CourseActivity> tab = Robolectric.buildActivity(CourseActivity.class).setup();
		assertTrue(waitForText(tab.get(), "讲师：Wang Li"));
		// Twenty extra rounds let the tab's first requests settle before the pause and resume
		// refresh the card.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// After the resume, the card names the last lesson played and its button switches to the
		// continue text.
		tab.pause().resume();
		assertTrue(waitForText(tab.get(), "上次学到：1.1 The accounting cycle"));
		assertTrue(waitForText(tab.get(), "继续听课"));
	}

	/**
	 * Only the title, used as the subject id, and the remark are set; saveCourseInfo needs nothing
	 * more here.
	 */
	private static Video subject(String id, String remark) {
		Video subject = new Video();
		subject.setTitle(id);
		subject.setRemark(remark);
		return subject;
	}

	@Test
	public void withoutBuyingOnlyAFreeLessonPlays() throws Exception {
		signIn();
		UserSession.setSubjectId("101");
		UserSession.setBought(false);
		onWifi();
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		assertTrue(waitForText(chapters, "2.1 Double entry"));
		// The lesson list is the VideoFragment among the activity's fragments; if there were
		// several, the last one found is kept.
		VideoFragment lessons = null;
		for (Fragment f : chapters.getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				lessons = (VideoFragment) f;
			}
		}
		// chapter 2 (shown first) has no free lesson: buying is offered, nothing plays
		lessons.onChildClick(null, null, 0, 0, 0);
		assertNull(shadowOf(chapters).getNextStartedActivity());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// 1.1 is free
		lessons.onChildClick(null, null, 1, 0, 0);
		assertEquals(PlayController.class.getName(), shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLessonListsEvaluateButtonOpensTheClassEvaluationAndItsBackButtonCloses() throws Exception {
		ChapterActivity chapters = openLectures();
		View lessons = null;
		for (Fragment f : chapters.getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				lessons = f.getView();
			}
		}
		lessons.findViewById(R.id.bar_right_evaluate).performClick();
		Intent evaluate = shadowOf(chapters).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("8001", evaluate.getStringExtra("coursewareID"));
		// The left bar button finishes the chapter activity itself.
		lessons.findViewById(R.id.bar_left).performClick();
		assertTrue(chapters.isFinishing());
	}

	/** Class 8001 of subject 101, bought, opened on its chapter screen as student1, once its chapters are listed. */
	static ChapterActivity openLectures() throws Exception {
		signIn();
		UserSession.setSubjectId("101");
		UserSession.setBought(true);
		CwareInfo cware = new CwareInfo();
		cware.setCwId("7001");
		cware.setCwareId("8001");
		cware.setCwareUrl("http://127.0.0.1/media/cware/8001/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class).putExtra("cware_extra", cware);
		ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		assertTrue(waitForText(chapters, "2.1 Double entry"));
		return chapters;
	}

	/** The device connects through Wi-Fi. */
	static void onWifi() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same connected Wi-Fi info that OfflineUploadTest.setOnline(true) installs.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The device a lesson plays or downloads on: the backend, the app's own database, Wi-Fi and a mounted SD card. */
	static Context lessonDevice() {
		BackendServer.ensureStarted();
		Context app = RuntimeEnvironment.getApplication();
		DbHelper.init(app);
		DbHelper.getInstance().close();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
		onWifi();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		return app;
	}

	/** Idles the main looper while the requests run, until a view shows the text (20 s at most, as for the other replies). */
	static boolean waitForText(Activity activity, String text) throws Exception {
		// 800 rounds of 25 ms make the 20 s. The looper is idled before each check, so work
		// already posted is seen on the first round.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (hasText(activity.getWindow().getDecorView(), text)) {
				return true;
			}
			Thread.sleep(25);
		}
		// Returns false instead of failing, and callers wrap the call in assertTrue or
		// assertFalse.
		return false;
	}

	/**
	 * Recursive: true if this view or any descendant is a TextView whose text contains the string,
	 * so text shown after a label prefix also matches.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Posts a form the caller has already URL-encoded and returns the reply body read as UTF-8.
	 */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Logs student1 in at the backend and keeps the session as the app's login does. */
	static void signIn() throws Exception {
		// No config is loaded here; the endpoints and keys come from whatever the application has
		// already put into ConfigManager.
		Properties settings = ConfigManager.getInstance().getProperties();
		String reply = new String(new URL(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API"))
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		String passwd = RequestCodec.encodePassword("secret1");
		String domain = settings.getProperty("domain");
		// The signature follows the same order as CourseRequestsTest.login: username, domain,
		// encoded password, "android", PERSONAL_KEY1 and token.
		String pkey = Md5Util.md5Utf8("student1" + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		String form = "username=student1&passwd=" + URLEncoder.encode(passwd, "UTF-8") + "&domain="
				+ URLEncoder.encode(domain, "UTF-8") + "&mid=test-device&ltime=" + token.getString("longtime") + "&pkey=" + pkey;
		HttpURLConnection post = (HttpURLConnection) new URL(settings.getProperty("courseapi")
				+ settings.getProperty("USER_LOGIN")).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		JSONObject session = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		UserSession.setUid(session.getString("ssouid"));
		UserSession.setSid(session.getString("sid"));
		UserSession.saveCookie("student1");
		// This login also marks the session as logged in, which the tab checks before listing the
		// bought subjects.
		UserSession.setLoggedIn(true);
	}
}
