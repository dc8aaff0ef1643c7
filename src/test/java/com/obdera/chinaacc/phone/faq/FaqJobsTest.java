/*
 * Exercises the Q&A feature against the local backend server as user 100001. Screen tests launch
 * the Q&A activities under Robolectric with native graphics in a 360×640 dp window, wait for an
 * expected text and check that it is both laid out and painted. Request tests send the feature's
 * Volley requests through a private queue and inspect the parsed replies. Other tests drive
 * FaqDao, the image uploader, the photo picker and the picture viewer directly. setUp loads the
 * site configuration, prepares the database helper and sets the session uid before each test, and
 * cancelRequests empties the shared request queue afterwards. The helpers all run the main looper
 * in short steps until a visible text view holds the expected string.
 */
package com.obdera.chinaacc.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.chinaacc.phone.faq.entity.ChapterInfo;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqCategory;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.entity.ImageItem;
import com.obdera.chinaacc.phone.faq.image.HttpUploader;
import com.obdera.chinaacc.phone.faq.base.CountListener;
import com.obdera.chinaacc.phone.faq.task.FaqCategoryListRequest;
import com.obdera.chinaacc.phone.faq.task.FaqDetailRequest;
import com.obdera.chinaacc.phone.faq.task.FaqListRequest;
import com.obdera.chinaacc.phone.faq.task.FaqQuestionListRequest;
import com.obdera.chinaacc.phone.faq.task.FaqTopicListRequest;
import com.obdera.chinaacc.phone.faq.ui.EssenceLookUpQuesActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqAskPortraitActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqCourseActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqEssenceNoChapterActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqLocalImageActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqNewInfoActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqTopicActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqTouchActivity;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The Q&A jobs against the backend's stand-in, as student1 (uid 100001, who bought courses). The
 * screen tests draw their screens (native graphics) in a phone-sized window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class, qualifiers = "w360dp-h640dp")
public class FaqJobsTest {
	/**
	 * The one uid used for the session, the stored subject, the DAO lookups and the request
	 * parameters, so all of them agree.
	 */
	private static final String UID = "100001";
	private Application app;
	private Properties settings;

	@Before
	public void setUp() throws Exception {
		// The server has to be running before any screen or request below reaches it.
		BackendServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Points the static context that BaseApplication exposes at this test's application.
		BaseApplication.appContext = app;
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		// settings keeps the loaded properties, so tests build request URLs from their keys, e.g.
		// faqapi followed by FAQ_SAVE_FAQ_INTERFACE.
		settings = ConfigManager.getInstance().getProperties();
		UserPrefs.init(app);
		// The helper is initialised for this application and then closed at once; later calls go
		// through DbHelper.getInstance() again.
		DbHelper.init(app);
		DbHelper.getInstance().close();
		UserSession.setUid(UID);
		AppPreferences.getInstance().setSubject(UID, true);
		// ImageLoader is a process-wide singleton reused by every test in the run, so it is
		// initialised only on the first one.
		if (!ImageLoader.getInstance().isInited()) {
			// the app's start does this (BaseApplication.initImageLoader)
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
	}

	@After
	public void cancelRequests() {
		// the request queue outlives this test's application: no late reply may reach the next test
		BaseApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myQuestionsScreenShowsTheQuestionsAndAQuestionsDetailShowsItsAnswer() throws Exception {
		// the My tab's 我的答疑 row starts this screen; the user scrolls to the question asked before this run
		final Activity main = start(new Intent(app, FaqMainActivity.class));
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.content_view);
		// group returns -1 until the adapter holds topic 7001, so this waits for the list reply to
		// be bound.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return group(list, "7001") >= 0;
			}
		});
		// Selecting the group scrolls it into view, so its rows get laid out and shownText can
		// find them.
		list.setSelectedGroup(group(list, "7001"));
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shownText(main.getWindow().getDecorView(), "Why does a debit increase an asset account?") != null;
			}
		});
		drawn(main, "Why does a debit increase an asset account?");
		drawn(main, "Assets sit on the left of the equation, so they grow on the debit side.");
		// A visible Retry would mean the screen also shows a failure state next to the question.
		assertEquals(null, shownText(main.getWindow().getDecorView(), "Retry"));

		// tapping the question's topic opens its detail
		View topic = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(list,
				"7001"))) - list.getFirstVisiblePosition()).findViewById(R.id.faq_mian_parent_faqtype_ll);
		// performClick would also fire on a hidden view, so this first requires a tap a user could
		// actually make.
		assertTrue(topic.isShown() && topic.getHeight() > 0);
		topic.performClick();
		// Robolectric records started activities instead of launching them; the recorded intent is
		// launched below by open.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FaqNewInfoActivity.class.getName(), detail.getComponent().getClassName());
		// on a device an exception on the detail's worker thread ends the app
		final AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// The previous default handler is kept and restored in finally, so the capturing handler
		// never reaches other tests.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread are recorded rather than ending the run, so the
		// assertion below sees failures on worker threads.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				crash.set(e);
			}
		});
		try {
			Activity info = open(detail, "Assets sit on the left of the equation, so they grow on the debit side.");
			drawn(info, "Why does a debit increase an asset account?");
			assertEquals(null, shownText(info.getWindow().getDecorView(), "Retry"));
			assertEquals(View.GONE, info.findViewById(R.id.LoadErrLayout).getVisibility());
			// Checked only after open has waited for the answer, by which time the detail's worker
			// has run.
			assertEquals(null, crash.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void askingOpensTheBoardsOfTheUsersSubjects() throws Exception {
		Activity main = start(new Intent(app, FaqMainActivity.class));
		// The started intent is checked rather than assumed, so a change in what the button opens
		// fails here.
		main.findViewById(R.id.bar_right).performClick();
		Intent boards = shadowOf(main).getNextStartedActivity();
		assertEquals(FaqCourseActivity.class.getName(), boards.getComponent().getClassName());
		Activity course = open(boards, "Basic Accounting, full course");
		// open has waited for the first board, so the second one is checked on the same loaded
		// screen.
		drawn(course, "Economic Law, full course");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anExamQuestionsRelatedQuestionsAreShownWithTheirAnswers() throws Exception {
		// the extras that an exam question's Q&A button gives (ExamUtils.openFaqTopic)
		Intent intent = new Intent(app, FaqTopicActivity.class);
		// QNo and the other extras select the exam question whose related questions the server
		// returns.
		intent.putExtra("QNo", "q11");
		intent.putExtra("QNoName", "q11");
		intent.putExtra("siteCourseID", "501");
		intent.putExtra("QNoPaperName", "2026 Chapter 1");
		intent.putExtra("type", 1);
		// The screen counts as open once this answer text is drawn; the two questions are then
		// checked on the same screen.
		Activity topic = open(intent, "Yes: it is a right to a service still to come.");
		drawn(topic, "Why does a debit increase an asset account?");
		drawn(topic, "Is a prepaid expense an asset?");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theEssenceListShowsTheAnsweredQuestionsOfTheServer() throws Exception {
		// the home page offers the essence list once the user has chosen subjects (CareExamActivity stores them)
		chooseBasicAccounting();
		Intent intent = new Intent(app, FaqEssenceNoChapterActivity.class);
		intent.putExtra("subjectId", "101");
		Activity essence = open(intent, "Is a prepaid expense an asset?");
		drawn(essence, "Yes: it is a right to a service still to come.");
		drawn(essence, "Basic Accounting");
	}

	@Test
	public void myQuestionsComeWithTheirAnswersAndAreKeptByTopic() throws Exception {
		List<ChapterQuestion> list = myQuestions();
		// The reply lists the newest first (the photo test reads index 0 as the newest), so the
		// last element is the earliest question.
		ChapterQuestion first = list.get(list.size() - 1);
		assertEquals("Why does a debit increase an asset account?", first.getContent());
		assertEquals("Teacher Wang", first.getAnswer().getAnswererName());

		FaqQuestion kept = null;
		// Scans the locally stored topics for 7001. kept stays null if the list reply was not
		// stored, and the dereference below then fails the test.
		for (ChapterQuestion topic : FaqDao.loadTopics(UID, "0", "30")) {
			if ("7001".equals(topic.getTopicId())) {
				kept = topic.getQuestions().get(0);
			}
		}
		assertEquals("Why does a debit increase an asset account?", kept.getContent());
		assertEquals(1, kept.getIsAnswer());
		assertEquals("Teacher Wang", kept.getAnswer().getAnswererName());
	}

	@Test
	public void aFollowUpSavedAsADraftIsListedUnderItsTopicUntilItIsSent() {
		FaqQuestion draft = new FaqQuestion();
		draft.setUserId(UID);
		draft.setTopicId("7001");
		draft.setContent("And a credit?");
		draft.setCreateTime("2026-12-14 10:00:00");
		// Status "2" is set on the draft and also passed to syncQuestion, and loadTopics must
		// return it unchanged.
		draft.setSubmitStatus("2");
		FaqDao.syncQuestion(null, draft, "2");
		// get(0) relies on the draft's topic being the only one stored for UID; the size check
		// after deletion expects none left.
		FaqQuestion kept = FaqDao.loadTopics(UID, "0", "30").get(0).getQuestions().get(0);
		assertEquals("And a credit?", kept.getContent());
		assertEquals("2", kept.getSubmitStatus());

		// The delete is keyed by uid, the stored creation time and the status. With the only
		// question gone, its topic drops out of loadTopics too.
		FaqDao.deleteSubmittedQuestion(UID, kept.getCreateTime(), "2", "1");
		assertEquals(0, FaqDao.loadTopics(UID, "0", "30").size());
	}

	@Test
	public void aQuestionWithAPhotoIsAskedAndListedAndAnEmptyOneIsRefused() throws Exception {
		// A real 40×30 JPEG at quality 90 is written so the upload carries a valid image body.
		File photo = new File(app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The picture settings come from the server: picParam supplies the file server URL and the
		// securecode the uploader is given.
		JSONObject picParam = new JSONObject(new String(new URL(settings.getProperty("analysisapi")
				+ settings.getProperty("FAQ_PICTURE_URL_INTERFACE")).openStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("picParam");
		final AtomicReference<Message> uploaded = new AtomicReference<Message>();
		// The uploader reports through this main-looper handler. Message.obtain keeps a copy,
		// because the looper recycles the original after handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				uploaded.set(Message.obtain(msg));
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("fileServerUrl", picParam.getString("fileServerUrl"));
		map.put("securecode", picParam.getString("securecode"));
		HttpUploader.uploadImage(new FaqQuestion(), 0, handler, map, photo.getPath());
		// idle only runs what is already queued, so the upload must have posted its result by the
		// time uploadImage returns.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1998, uploaded.get().what);
		// The result is a JSON array string; the first entry's url is embedded in the question
		// content below.
		String url = new JSONArray(uploaded.get().getData().getString("result")).getJSONObject(0).getString("url");

		String save = settings.getProperty("faqapi") + settings.getProperty("FAQ_SAVE_FAQ_INTERFACE");
		Map<String, String> empty = new HashMap<String, String>();
		empty.put("uid", UID);
		empty.put("content", "");
		empty.put("title", "");
		// An empty title and content must be refused with code "0".
		assertEquals("0", new JSONObject(post(save, empty)).getString("code"));

		// The accepted form copies the refused one (same uid) and only adds a title, the content
		// with the picture as an img tag, and board 501.
		Map<String, String> form = new HashMap<String, String>(empty);
		form.put("title", "Chapter 2 Accounts");
		form.put("content", "Which side does a liability grow on?<img src=\"" + url + "\"/>");
		form.put("boardID", "501");
		assertEquals("1", new JSONObject(post(save, form)).getString("code"));

		// Index 0 is the newest question, so it is the one just posted.
		ChapterQuestion newest = myQuestions().get(0);
		assertTrue(newest.getContent().contains(url));
		assertEquals(0, newest.getIsAnswer());
	}

	@Test
	public void aQuestionsAnswersComeFromTheServerAndTheEssenceListGroupsByTopic() throws Exception {
		String base = settings.getProperty("faqapi");
		Reply<List<FaqQuestion>> answers = new Reply<List<FaqQuestion>>();
		// Each request gets its own listener, and send blocks until that listener has been called.
		List<FaqQuestion> related = send(new FaqCategoryListRequest(app, base
				+ settings.getProperty("FAQ_GET_QUELIST_BYID_INTERFACE") + "?siteCourseID=501&QNo=q11&count=20", answers,
				null), answers);
		assertEquals(2, related.size());
		assertEquals("Teacher Li", related.get(1).getAnswer().getAnswererName());
		assertEquals("100002", related.get(1).getUid());

		Reply<List<ChapterQuestion>> essence = new Reply<List<ChapterQuestion>>();
		// A one-element array lets the anonymous CountListener store the count for the assertion.
		final int[] rows = new int[1];
		List<ChapterQuestion> topics = send(new FaqQuestionListRequest(base + settings.getProperty("FAQ_GET_ESSENTIAL")
				+ "?startIndex=1&endIndex=20", essence, null, app, "101", new CountListener() {
					@Override
					public void onCountLoaded(int count) {
						rows[0] = count;
					}
				}), essence);
		// The count reported through the listener matches the two topics in the parsed reply.
		assertEquals(2, rows[0]);
		assertEquals(2, topics.size());
		assertEquals("Yes: it is a right to a service still to come.",
				topics.get(1).getQuestions().get(0).getAnswer().getAnswerContent());
	}

	@Test
	public void aBoardsCategoriesAndTheirChaptersAreOffered() throws Exception {
		String base = settings.getProperty("faqapi");
		Reply<List<FaqCategory>> categoryReply = new Reply<List<FaqCategory>>();
		List<FaqCategory> categories = send(new FaqTopicListRequest(base
				+ settings.getProperty("FAQ_COURSE_CATEGORY_LIST_INTERFACE") + "?boardID=501", categoryReply, null, app),
				categoryReply);
		assertEquals(2, categories.size());
		assertEquals("Textbook", categories.get(0).getCategoryName());

		Reply<ChapterInfo> chapterReply = new Reply<ChapterInfo>();
		ChapterInfo info = send(new FaqDetailRequest(base + settings.getProperty("FAQ_COURSE_CATEGORY_CHAPTER_INTERFACE")
				+ "?categoryID=" + categories.get(0).getCategoryId(), chapterReply, null, app), chapterReply);
		assertEquals("Chapter 2 Accounts", info.getChapterList().get(1).getChapterName());
		assertEquals("章", info.getModeList().get(0).getModeName());
		assertEquals(3, info.getModeList().size());
	}

	@Test
	public void picturesOpenFullScreenAtTheTappedOneAndBackClosesTheViewer() {
		// The on-screen bounds of the tapped picture, passed to the viewer as the locs extra.
		FaqBounds bounds = new FaqBounds();
		bounds.left = 10;
		bounds.top = 20;
		bounds.right = 60;
		bounds.bottom = 40;
		Intent intent = new Intent(app, FaqTouchActivity.class);
		intent.putExtra("images", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
		// Index 1 opens the second of the two pictures, so the pager's current item must be 1.
		intent.putExtra("index", 1);
		intent.putExtra("locs", bounds);
		intent.putExtra("isLocal", true);
		FaqTouchActivity viewer = Robolectric.buildActivity(FaqTouchActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.faq_image_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// One dot per picture in the dot row.
		assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.faq_image_doteroot)).getChildCount());

		viewer.onBackPressed();
		// Idling lets any closing step posted to the main looper run before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void photosArePickedUpToTheSlotsLeftAndHandedBack() {
		ArrayList<ImageItem> album = new ArrayList<ImageItem>();
		for (String name : new String[] { "a", "b", "c" }) {
			ImageItem item = new ImageItem();
			item.setPath("/sdcard/DCIM/" + name + ".jpg");
			album.add(item);
		}
		Intent intent = new Intent(app, FaqLocalImageActivity.class);
		intent.putExtra("image_list", album);
		// Two slots are left, so only two of the three album pictures can be chosen.
		intent.putExtra("canSelectNum", 2);
		FaqLocalImageActivity picker = Robolectric.buildActivity(FaqLocalImageActivity.class, intent).setup().get();
		// The first two picks, a and c, fill both slots. The third pick, b, comes after the limit
		// and must stay unselected.
		picker.onItemSelect(0, null);
		picker.onItemSelect(2, null);
		picker.onItemSelect(1, null);
		assertEquals(false, album.get(1).selected);
		// The label reads "0" after two picks against two slots, the count left to choose.
		assertEquals("0", ((TextView) picker.findViewById(R.id.faq_local_number)).getText().toString());

		picker.findViewById(R.id.bar_right).performClick();
		assertEquals(2, shadowOf(picker).getResultCode());
		// Only the two accepted paths come back, in album order, with b left out.
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
				shadowOf(picker).getResultIntent().getStringArrayListExtra("selectImages"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anEssenceQuestionsOriginalShowsItsAnswerAndAnalysis() throws Exception {
		// the essence list's 查看原题 opens the exam question 7001 (stubs/server/data/exam.json): answer B, and its analysis
		Intent intent = new Intent(app, EssenceLookUpQuesActivity.class);
		intent.putExtra("questionID", "7001");
		// The screen counts as open once the question's analysis text is drawn.
		Activity original = open(intent, "Cash is an asset account.");
		// the reply has no options, so the answer is shown as text
		assertEquals("正确答案:\nB", ((TextView) original.findViewById(R.id.tv_second_aw)).getText().toString());
	}

	@Test
	public void aQuestionWithoutATitleIsAskedOnFromItsDetail() throws Exception {
		// Only the topic id is set, so the question has no title, which is the case this test
		// covers.
		ChapterQuestion question = new ChapterQuestion();
		question.setTopicId("7001");
		Intent intent = new Intent(app, FaqNewInfoActivity.class);
		intent.putExtra("question", question);
		Activity detail = start(intent);
		detail.findViewById(R.id.continuAsk).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(FaqAskPortraitActivity.class.getName(), ask.getComponent().getClassName());
	}

	@Test
	public void theEssenceScreenRebuiltAfterAChangeShowsOnePanel() throws Exception {
		chooseBasicAccounting();
		Intent intent = new Intent(app, FaqEssenceNoChapterActivity.class);
		intent.putExtra("subjectId", "101");
		ViewGroup pages = (ViewGroup) start(intent).findViewById(R.id.pageLayout);
		// One panel before any change.
		assertEquals(1, pages.getChildCount());

		// the subjects change (CareExamActivity tells so) and the screen builds its pages again
		app.getContentResolver().notifyChange(CareExamActivity.updateAllUri, null);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		// Still one panel: rebuilding must replace it rather than add a second one.
		assertEquals(1, pages.getChildCount());
	}

	/**
	 * The ask form as SubmitService posts it (HttpUploader.postForm sends it the same way, but reads
	 * the reply through a charset name the code hides).
	 */
	private static String post(String url, Map<String, String> params) throws Exception {
		// Pairs are joined with & in the map's iteration order and only the values are
		// URL-encoded. For example, {uid=100001, title=} gives uid=100001&title= in some order.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		// setDoOutput makes HttpURLConnection send a body, which turns the request into a POST.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream completes the request. A status of 400 or above throws here
		// instead of returning the body.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Fetches up to 20 of UID's questions through FaqListRequest and returns the parsed list,
	 * newest first.
	 */
	private List<ChapterQuestion> myQuestions() throws Exception {
		Reply<List<ChapterQuestion>> reply = new Reply<List<ChapterQuestion>>();
		return send(new FaqListRequest(settings.getProperty("faqapi") + settings.getProperty("FAQ_COURSE_QUELIST_INTERFACE")
				+ "?uid=" + UID + "&count=20", reply, null, app), reply);
	}

	/** The user has chosen subject 101 (Basic Accounting), as CareExamActivity stores it. */
	private static void chooseBasicAccounting() {
		Subject major = new Subject();
		major.setSubjectCode("10");
		major.setSubjectName("Accounting Certificate");
		Topic subject = new Topic();
		subject.setTopicId("101");
		subject.setTopicName("Basic Accounting");
		subject.setCourseId("1101");
		subject.setChecked(true);
		// The subject record is saved with setChecked(true), alongside subject code 10 and course
		// 1101, under UID.
		CourseDao.saveUserSubject(major, subject, UID);
	}

	/** Starts the screen in its window. */
	private static Activity start(Intent intent) throws Exception {
		// The activity class is taken from the intent's component, so a recorded next-started
		// intent can be launched as it is.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Starts the screen and runs it until the text shows on it drawn. */
	private static Activity open(Intent intent, final String text) throws Exception {
		final Activity screen = start(intent);
		// Waits until a visible text view holds exactly the text; the wait ends quietly on timeout
		// and drawn then fails.
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shownText(screen.getWindow().getDecorView(), text) != null;
			}
		});
		drawn(screen, text);
		return screen;
	}

	/** Runs the main looper (and its clock) until the condition holds; replies come on Volley's threads. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 100 ms looper time and 25 ms real sleep, i.e. 20 s of looper time
		// and about 5 s of real time. It returns quietly on timeout and leaves the failure to the
		// caller's next assertion.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	/** The list's group of the topic; -1 while it has none. */
	private static int group(ExpandableListView list, String topicId) {
		// The adapter null check sits in the loop condition, so a list with no adapter yet gives
		// -1 instead of throwing.
		for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
			if (topicId.equals(((ChapterQuestion) list.getExpandableListAdapter().getGroup(g)).getTopicId())) {
				return g;
			}
		}
		return -1;
	}

	/** Asserts that the text is laid out on the screen with a height and that drawing the screen paints it. */
	private static void drawn(Activity screen, String text) {
		View root = screen.getWindow().getDecorView();
		View view = shownText(root, text);
		assertTrue(text + " is not shown", view != null);
		Rect rect = new Rect();
		assertTrue(text + " is off the screen", view.getGlobalVisibleRect(rect) && rect.height() > 0);
		// The whole decor view is drawn into a bitmap of its own size, so the rectangle's global
		// coordinates index straight into it.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		// The bottom-right pixel inside the text's rectangle is taken as the background. The text
		// counts as painted if any pixel in the rectangle differs from it; the scan stops at the
		// first one that does.
		int background = screenshot.getPixel(rect.right - 1, rect.bottom - 1);
		boolean painted = false;
		for (int x = rect.left; x < rect.right && !painted; x++) {
			for (int y = rect.top; y < rect.bottom && !painted; y++) {
				painted = screenshot.getPixel(x, y) != background;
			}
		}
		assertTrue(text + " is not painted", painted);
	}

	/** The shown text view (itself and its parents visible, laid out with a height) with the text; null if none. */
	private static View shownText(View root, String text) {
		// The whole text must match exactly, not as a substring, and isShown requires the view and
		// all its ancestors to be visible.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()
				&& root.getHeight() > 0) {
			return root;
		}
		// Depth-first in child order, so the first match in layout order is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = shownText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A listener that keeps the parsed reply. */
	private static class Reply<T> implements Response.Listener<T> {
		final AtomicReference<T> value = new AtomicReference<T>();
		/**
		 * done marks that a reply arrived even when the parsed value is null, which value alone
		 * could not show.
		 */
		boolean done;

		@Override
		public void onResponse(T response) {
			value.set(response);
			done = true;
		}
	}

	/** Sends the request through a Volley queue and waits for its parsed reply. */
	private <T> T send(Request<T> request, Reply<T> reply) throws Exception {
		// A fresh queue per request, stopped afterwards, so these requests never go through the
		// shared queue that cancelRequests empties.
		RequestQueue queue = Volley.newRequestQueue(app);
		queue.add(request);
		// Up to 200 rounds of 25 ms sleep followed by a main-looper idle, about 5 s in all. Volley
		// delivers parsed replies through the main looper, so idling is what lets the listener
		// run.
		for (int i = 0; i < 200 && !reply.done; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		queue.stop();
		assertTrue("no reply", reply.done);
		return reply.value.get();
	}
}
