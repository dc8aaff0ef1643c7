package com.obdera.chinaacc.phone.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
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
import com.obdera.chinaacc.phone.faq.ui.FaqLocalImageActivity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The Q&A jobs against the backend's stand-in, as student1 (uid 100001, who bought courses). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class FaqJobsTest {
	private static final String UID = "100001";
	private Application app;
	private Properties settings;

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		BaseApplication.appContext = app;
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		settings = ConfigManager.getInstance().getProperties();
		UserPrefs.init(app);
		DbHelper.init(app);
		DbHelper.getInstance().close();
		UserSession.setUid(UID);
		AppPreferences.getInstance().setSubject(UID, true);
		if (!ImageLoader.getInstance().isInited()) {
			// the app's start does this (BaseApplication.initImageLoader)
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		}
	}

	@Test
	public void myQuestionsComeWithTheirAnswersAndAreKeptByTopic() throws Exception {
		List<ChapterQuestion> list = myQuestions();
		ChapterQuestion first = list.get(list.size() - 1);
		assertEquals("Why does a debit increase an asset account?", first.getContent());
		assertEquals("Teacher Wang", first.getAnswer().getAnswererName());

		FaqQuestion kept = null;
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
		draft.setSubmitStatus("2");
		FaqDao.syncQuestion(null, draft, "2");
		FaqQuestion kept = FaqDao.loadTopics(UID, "0", "30").get(0).getQuestions().get(0);
		assertEquals("And a credit?", kept.getContent());
		assertEquals("2", kept.getSubmitStatus());

		FaqDao.deleteSubmittedQuestion(UID, kept.getCreateTime(), "2", "1");
		assertEquals(0, FaqDao.loadTopics(UID, "0", "30").size());
	}

	@Test
	public void aQuestionWithAPhotoIsAskedAndListedAndAnEmptyOneIsRefused() throws Exception {
		File photo = new File(app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		JSONObject picParam = new JSONObject(new String(new URL(settings.getProperty("analysisapi")
				+ settings.getProperty("FAQ_PICTURE_URL_INTERFACE")).openStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("picParam");
		final AtomicReference<Message> uploaded = new AtomicReference<Message>();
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
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1998, uploaded.get().what);
		String url = new JSONArray(uploaded.get().getData().getString("result")).getJSONObject(0).getString("url");

		String save = settings.getProperty("faqapi") + settings.getProperty("FAQ_SAVE_FAQ_INTERFACE");
		Map<String, String> empty = new HashMap<String, String>();
		empty.put("uid", UID);
		empty.put("content", "");
		empty.put("title", "");
		assertEquals("0", new JSONObject(post(save, empty)).getString("code"));

		Map<String, String> form = new HashMap<String, String>(empty);
		form.put("title", "Chapter 2 Accounts");
		form.put("content", "Which side does a liability grow on?<img src=\"" + url + "\"/>");
		form.put("boardID", "501");
		assertEquals("1", new JSONObject(post(save, form)).getString("code"));

		ChapterQuestion newest = myQuestions().get(0);
		assertTrue(newest.getContent().contains(url));
		assertEquals(0, newest.getIsAnswer());
	}

	@Test
	public void aQuestionsAnswersComeFromTheServerAndTheEssenceListGroupsByTopic() throws Exception {
		String base = settings.getProperty("faqapi");
		Reply<List<FaqQuestion>> answers = new Reply<List<FaqQuestion>>();
		List<FaqQuestion> related = send(new FaqCategoryListRequest(app, base
				+ settings.getProperty("FAQ_GET_QUELIST_BYID_INTERFACE") + "?siteCourseID=501&QNo=q11&count=20", answers,
				null), answers);
		assertEquals(2, related.size());
		assertEquals("Teacher Li", related.get(1).getAnswer().getAnswererName());
		assertEquals("100002", related.get(1).getUid());

		Reply<List<ChapterQuestion>> essence = new Reply<List<ChapterQuestion>>();
		final int[] rows = new int[1];
		List<ChapterQuestion> topics = send(new FaqQuestionListRequest(base + settings.getProperty("FAQ_GET_ESSENTIAL")
				+ "?startIndex=1&endIndex=20", essence, null, app, "101", new CountListener() {
					@Override
					public void onCountLoaded(int count) {
						rows[0] = count;
					}
				}), essence);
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
		FaqBounds bounds = new FaqBounds();
		bounds.left = 10;
		bounds.top = 20;
		bounds.right = 60;
		bounds.bottom = 40;
		Intent intent = new Intent(app, FaqTouchActivity.class);
		intent.putExtra("images", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
		intent.putExtra("index", 1);
		intent.putExtra("locs", bounds);
		intent.putExtra("isLocal", true);
		FaqTouchActivity viewer = Robolectric.buildActivity(FaqTouchActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.faq_image_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.faq_image_doteroot)).getChildCount());

		viewer.onBackPressed();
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
		intent.putExtra("canSelectNum", 2);
		FaqLocalImageActivity picker = Robolectric.buildActivity(FaqLocalImageActivity.class, intent).setup().get();
		picker.onItemSelect(0, null);
		picker.onItemSelect(2, null);
		picker.onItemSelect(1, null);
		assertEquals(false, album.get(1).selected);
		assertEquals("0", ((TextView) picker.findViewById(R.id.faq_local_number)).getText().toString());

		picker.findViewById(R.id.bar_right).performClick();
		assertEquals(2, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"),
				shadowOf(picker).getResultIntent().getStringArrayListExtra("selectImages"));
	}

	/**
	 * The ask form as SubmitService posts it (HttpUploader.postForm sends it the same way, but reads
	 * the reply through a charset name the code hides).
	 */
	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private List<ChapterQuestion> myQuestions() throws Exception {
		Reply<List<ChapterQuestion>> reply = new Reply<List<ChapterQuestion>>();
		return send(new FaqListRequest(settings.getProperty("faqapi") + settings.getProperty("FAQ_COURSE_QUELIST_INTERFACE")
				+ "?uid=" + UID + "&count=20", reply, null, app), reply);
	}

	/** A listener that keeps the parsed reply. */
	private static class Reply<T> implements Response.Listener<T> {
		final AtomicReference<T> value = new AtomicReference<T>();
		boolean done;

		@Override
		public void onResponse(T response) {
			value.set(response);
			done = true;
		}
	}

	/** Sends the request through a Volley queue and waits for its parsed reply. */
	private <T> T send(Request<T> request, Reply<T> reply) throws Exception {
		RequestQueue queue = Volley.newRequestQueue(app);
		queue.add(request);
		for (int i = 0; i < 200 && !reply.done; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		queue.stop();
		assertTrue("no reply", reply.done);
		return reply.value.get();
	}
}
