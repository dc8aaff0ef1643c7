/*
 * Sends the course tab's requests through a real Volley queue to the local backend. It checks both
 * the parsed replies and what each request stores in the app database for offline use. The @Before
 * method loads a site config, resets the database, logs in over plain HTTP and keeps the session
 * in UserSession for the requests that follow. send adds a request and idles the main looper until
 * the Reply listener has a response. Two tests instead call parse methods directly on hand-built
 * JSON, one of them under a switched default locale.
 */
package com.obdera.chinaacc.phone.course.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.CourseChapters;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.chinaacc.phone.course.model.DefaultValues;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DeviceIdUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The course tab's requests against the backend's stand-in, as student1 (who bought subjects 101 and 102). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseRequestsTest {
	/**
	 * The plain Application the tests run in; it is used as the context for the config, the
	 * preferences, the database and every request.
	 */
	private Application app;
	/**
	 * Properties of the loaded site config; login reads endpoints and keys from them, and the
	 * free-class test reads AES_KEY.
	 */
	private Properties settings;

	@Before
	public void signIn() throws Exception {
		BackendServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// Set by hand because the test runs with a plain Application, not the app's own
		// application class.
		BaseApplication.appContext = app;
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		settings = ConfigManager.getInstance().getProperties();
		UserPrefs.init(app);
		DbHelper.init(app);
		// a fresh database for this test: the helper may still hold an earlier test's
		DbHelper.getInstance().close();
		// The login reply supplies the uid and session id that the later requests and DAO lookups
		// use.
		JSONObject session = login("student1", "secret1");
		UserSession.setUid(session.getString("ssouid"));
		UserSession.setSid(session.getString("sid"));
		UserSession.saveCookie("student1");
		UserSession.setSubjectId("101");
	}

	@Test
	public void theUsersBoughtSubjectsAreListedAndKept() throws Exception {
		String url = CourseApiParams.buildSignedUrl("Subject", app);
		Reply<List<Video>> reply = new Reply<List<Video>>();
		// CourseListRequest2 parses into Video items: title holds the subject id, subtitle its
		// name and keyword a further value from the reply.
		List<Video> subjects = send(new CourseListRequest2(app, url, reply, null), reply);
		assertEquals(2, subjects.size());
		assertEquals("101", subjects.get(0).getTitle());
		assertEquals("Basic Accounting", subjects.get(0).getSubtitle());
		assertEquals("501", subjects.get(0).getKeyword());

		// The request also stores the subjects under the uid, so the DAO can list them and answer
		// hasCourse without a request; 201 is not among them.
		List<Video> kept = CourseDao.listCourses(UserSession.getUid());
		assertEquals(2, kept.size());
		assertTrue(CourseDao.hasCourse("102", UserSession.getUid()));
		assertFalse(CourseDao.hasCourse("201", UserSession.getUid()));
	}

	@Test
	public void majorsAreListedAndKeptForOffline() throws Exception {
		String url = CourseApiParams.buildSignedUrl("MajorList", app);
		Reply<List<Subject>> reply = new Reply<List<Subject>>();
		// CourseListRequest (without the 2) parses majors into Subject items, each carrying its
		// topics.
		List<Subject> majors = send(new CourseListRequest(app, url, reply, null), reply);
		assertEquals(2, majors.size());
		assertEquals("Accounting Certificate", majors.get(0).getMajorName());
		assertEquals("101", majors.get(0).getTopics().get(0).getSubjectId());

		// listMajors reads back what the request stored, including each major's id and its topics.
		List<Subject> offline = MajorDao.listMajors();
		assertEquals(2, offline.size());
		assertEquals("10", offline.get(0).getMajorId());
		assertEquals(2, offline.get(0).getTopics().size());
		assertEquals("Basic Accounting", offline.get(0).getTopics().get(0).getTopicName());
	}

	@Test
	public void theClassesOfABoughtSubjectCarryTheirProgress() throws Exception {
		String url = CourseApiParams.buildSignedUrl("Cware", app);
		Reply<List<CwareList>> reply = new Reply<List<CwareList>>();
		// The classes come back grouped; here there is one group holding both classes, and
		// progress is compared as a double within 0.001.
		List<CwareList> groups = send(new CwareListRequest(app, url, "Cware", reply, null), reply);
		assertEquals(1, groups.size());
		assertEquals("2026", groups.get(0).getName());
		List<CwareInfo> classes = groups.get(0).getCwares();
		assertEquals(2, classes.size());
		assertEquals("7001", classes.get(0).getCwId());
		assertEquals(35.0, classes.get(0).getProgress(), 0.001);
		assertEquals("8001", classes.get(0).getCwareId());
		assertEquals("1", classes.get(0).getMobileOpen());
		assertEquals("Lectures", classes.get(0).getCwClassName());
	}

	@Test
	public void aClassWithoutATeacherNameIsListedWithTheSchoolsTeacherAndTheClassesAfterItAreKept() throws Exception {
		// Two classes of one subject: the first has no teacherName key, and the second has one.
		JSONArray classes = new JSONArray()
				.put(new JSONObject("{\"cwID\":\"7101\",\"cwareID\":\"8101\",\"cwareName\":\"Basic Accounting\",\"cYearName\":\"2026\","
						+ "\"cwareClassName\":\"Lectures\",\"cwareClassID\":\"1\",\"cwareImg\":\"\",\"cwareUrl\":\"\",\"mobileCourseOpen\":\"1\"}"))
				.put(new JSONObject("{\"cwID\":\"7102\",\"cwareID\":\"8102\",\"cwareName\":\"Basic Accounting\",\"cYearName\":\"2026\","
						+ "\"cwareClassName\":\"Exercises\",\"cwareClassID\":\"2\",\"cwareImg\":\"\",\"cwareUrl\":\"\",\"mobileCourseOpen\":\"1\","
						+ "\"teacherName\":\"Chen Jun\"}"));
		// Built with no URL and no listener, since only its parse methods are called.
		CwareListRequest request = new CwareListRequest(app, "", "Cware", null, null);
		// The bought-class reply is plain JSON: code, uid and edusubjectID around cwList.
		List<CwareInfo> bought = request.parseCwares(new JSONObject().put("code", "1").put("uid", UserSession.getUid())
				.put("edusubjectID", "101").put("cwList", classes).toString()).get(0).getCwares();
		assertEquals(2, bought.size());
		// A missing teacherName is filled with the fixed school-teacher label rather than left
		// empty, and the class after it keeps its own teacher.
		assertEquals("网校名师", bought.get(0).getTeacherName());
		assertEquals("Chen Jun", bought.get(1).getTeacherName());

		// The free-class reply instead carries courseID and cwList AES-encrypted with the site's
		// AES_KEY under paramValue, with code as a number rather than a string.
		String free = AesUtil.encrypt(settings.getProperty("AES_KEY"), new JSONObject().put("courseID", "101").put("cwList", classes).toString());
		List<CwareInfo> trial = request.parseFreeCwares(new JSONObject().put("code", 1).put("paramValue", free).toString()).get(0).getCwares();
		assertEquals(2, trial.size());
		assertEquals("网校名师", trial.get(0).getTeacherName());
	}

	@Test
	public void aClassHasItsChaptersAndOnlyFreeLessonsPlayWithoutBuying() throws Exception {
		// Not bought first: only the lesson flagged free should come with a video URL.
		UserSession.setBought(false);
		String url = CourseApiParams.buildCourseUrl("ChapterListInfo", app, "7001", "");
		Reply<CourseChapters> reply = new Reply<CourseChapters>();
		CourseChapters chapters = send(new CoursewareListRequest(app, url, reply, null), reply);
		assertEquals(2, chapters.getUnits().size());
		assertEquals(4, chapters.getLessons().size());
		Lesson free = chapters.getLessons().get(0);
		assertEquals("1", free.getFreeFlag());
		assertFalse(free.getVideoUrl().isEmpty());
		// The second lesson is not free; its URL is empty rather than null.
		assertTrue(chapters.getLessons().get(1).getVideoUrl().isEmpty());

		// A fresh Reply is needed: a used one already has done set, so send would return at once
		// with the old value.
		UserSession.setBought(true);
		reply = new Reply<CourseChapters>();
		chapters = send(new CoursewareListRequest(app, CourseApiParams.buildCourseUrl("ChapterListInfo", app, "7001", ""), reply, null), reply);
		assertFalse(chapters.getLessons().get(1).getVideoUrl().isEmpty());

		// saved for the chapter list as VideoFragment does, then read back by chapter
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("videos", chapters.getLessons());
		map.put("videoParts", chapters.getUnits());
		// run is called directly, so the save finishes before the cache is read back.
		new VideoDataSaveTask(app, new Handler(Looper.getMainLooper()), map, "8001").run();
		List<?> list = VideoCacheDao.getCachedVideos("8001", DeviceIdUtil.getDeviceId(app), UserSession.getUid(), "101");
		// Six entries: the two chapter titles as strings, mixed with the four Lesson objects.
		// indexOf finds chapter 1's title, and the entry after it is that chapter's first lesson.
		assertEquals(6, list.size());
		Lesson stored = (Lesson) list.get(list.indexOf("Chapter 1 What accounting is") + 1);
		assertEquals("60001", stored.getVideoId());
		assertEquals("1.1 The accounting cycle", stored.getName());
		assertEquals(free.getVideoUrl(), stored.getVideoUrl());
		assertEquals(free.getAudioUrl(), stored.getAudioUrl());
		assertEquals("1", stored.getFreeFlag());
	}

	@Test
	public void theStudyReportAsksForTheSessionsSubjectOrTheTrialsSubject() throws Exception {
		Reply<DefaultValues> reply = new Reply<DefaultValues>();
		String url = CourseApiParams.buildCourseUrl("GET_USER_STUDY_INFO", app, null, null);
		// The days left to the exam come back in the author field. With null class and subject
		// arguments, the request asks for the session's subject.
		assertEquals(daysTo("2027-05-20"), send(new StudyInfoRequest(app, url, reply, null), reply).author);

		reply = new Reply<DefaultValues>();
		// Passing "0" and "201" asks for the trial subject, whose exam date differs, so the
		// expected count differs too.
		url = CourseApiParams.buildCourseUrl("GET_USER_STUDY_INFO", app, "0", "201");
		assertEquals(daysTo("2027-09-06"), send(new StudyInfoRequest(app, url, reply, null), reply).author);
	}

	@Test
	public void studyHoursAreReadOnADeviceWithACommaDecimalSeparator() {
		java.util.Locale before = java.util.Locale.getDefault();
		// The German locale formats decimals with a comma; the hours must still come out with a
		// dot.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			DefaultValues info = new StudyInfoRequest(app, "", null, null).parseStudyInfo(
					"{\"code\":\"1\",\"userStudyTimeLastWeek\":\"90\",\"userStudyTimeTotal\":\"150\"}");
			// Minutes become hours: 90 / 60 = 1.5 for last week and 150 / 60 = 2.5 in total.
			assertEquals("1.5", info.subtitle);
			assertEquals("2.5", info.duration);
		} finally {
			java.util.Locale.setDefault(before);
		}
	}

	/**
	 * Whole days from today to the date, as a string and never negative: a date already passed
	 * gives "0".
	 */
	private static String daysTo(String date) {
		return String.valueOf(Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(),
				java.time.LocalDate.parse(date))));
	}

	/** A listener that keeps the parsed reply. */
	private static class Reply<T> implements Response.Listener<T> {
		/**
		 * Holds the last parsed reply; done is set after it, so a true done means the value is in
		 * place.
		 */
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
		// A new queue for each call, stopped at the end so its dispatcher threads do not outlive
		// the request.
		RequestQueue queue = Volley.newRequestQueue(app);
		queue.add(request);
		// Up to 200 rounds of 25 ms, about 5 s. Volley posts parsed responses to the main looper,
		// and that post only runs when the test thread idles the looper.
		for (int i = 0; i < 200 && !reply.done; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		queue.stop();
		assertTrue("no reply", reply.done);
		return reply.value.get();
	}

	/**
	 * Logs in with two calls. First it fetches a token whose paramValue RequestCodec decodes. Then
	 * it posts the form signed with pkey, the MD5 of username, domain, encoded password,
	 * "android", PERSONAL_KEY1 and token, joined in that order.
	 */
	private JSONObject login(String username, String password) throws Exception {
		String reply = get(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API"));
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		String passwd = RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		String pkey = Md5Util.md5Utf8(username + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		// Username, password and domain are URL-encoded; ltime and pkey go in as they are, and mid
		// is a fixed device id.
		String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&passwd=" + URLEncoder.encode(passwd, "UTF-8")
				+ "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&mid=test-device&ltime=" + token.getString("longtime")
				+ "&pkey=" + pkey;
		HttpURLConnection post = (HttpURLConnection) new URL(settings.getProperty("courseapi")
				+ settings.getProperty("USER_LOGIN")).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The reply JSON carries ssouid and sid, which signIn keeps in UserSession.
		return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
