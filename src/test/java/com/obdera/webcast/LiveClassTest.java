/*
 * Runs the live-class screens against the backend server. StartActivity's WebView page is fetched
 * and searched for its first setUserInfo call, whose seven arguments are fed back to
 * StartActivity. enterRoom follows Welcome's intent to MainScene with WebSocketService created,
 * and member() connects a second websocket client that joins the same room and records every frame
 * it hears. Tests send cmd/username/content JSON frames from that client and poll with waitFor
 * until the room's views change. Global's static fields carry room state between tests: setUp
 * resets the online count and teacher flag, and tests that change urlplaykey restore it in
 * finally.
 */
package com.obdera.webcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.activity.StartActivity;
import com.obdera.webcast.activity.Welcome;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.consts.UrlDefine;
import com.obdera.webcast.fragments.ChatFragment;
import com.obdera.webcast.fragments.ChatSelectPicFragment;
import com.obdera.webcast.service.WebSocketService;
import com.obdera.webcast.vo.ChatImgVO;
import com.obdera.webcast.vo.ChatTextEntity;

import com.pritaren.websocketclient.websocket.domain.GroupMsg;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Live classes against the backend's stand-in: the course list page that StartActivity opens,
 * entering a room (Welcome's chain, then MainScene on the room's websocket), and the room's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class LiveClassTest {
	/**
	 * Kept so tearDown can destroy the service that enterRoom created.
	 */
	private ServiceController<WebSocketService> service;
	private WebSocketClient other;
	/**
	 * The client's socket thread adds to this list while the test thread streams over it, so a
	 * copy-on-write list keeps the iteration consistent.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		// Reset so a count left by an earlier test cannot satisfy waits such as onlineNum >= 1
		// before this room has been joined.
		Global.onlineNum = 0;
		Global.teacher_online = false;
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (other != null) {
			other.close();
		}
	}

	@Test
	public void theCourseListPageSignsEachCourseAndPickingOneOpensWelcome() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, find()).setup().get();
		Matcher entry = courseEntry(start);
		// Group 0 is the whole matched setUserInfo call, which names the course code.
		assertTrue(entry.group(0).contains("livecourse_418567"));

		start.setUserInfo(entry.group(1), entry.group(2), entry.group(3), entry.group(4), entry.group(5), entry.group(6), entry.group(7));
		Intent welcome = shadowOf(start).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
		assertEquals(entry.group(5), welcome.getStringExtra("loginTime"));
		Intent socket;
		// Pops started services until the websocket server's action appears; if no such service
		// was started, the loop stops on a NullPointerException.
		do {
			socket = shadowOf(start).getNextStartedService();
		} while (!"com.app.websocketServer".equals(socket.getAction()));

		// a forged entry opens nothing
		start.setUserInfo(entry.group(1), entry.group(2), entry.group(3), entry.group(4), entry.group(5), "0000000000000000", entry.group(7));
		assertEquals(null, shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void aPhoneNumberOnTheCourseListOpensTheDialerWithIt() throws Exception {
		// Granted first, so starting a call is not stopped by a missing permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		StartActivity start = Robolectric.buildActivity(StartActivity.class, find()).setup().get();
		start.startCall("4001234567");
		Intent call = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void aCourseTheServerDoesNotKnowEndsTheLoadingScreenWithCode4() throws Exception {
		// Chained assignment: both the user id and the user name become "student1".
		Global.userId = Global.userName = "student1";
		Global.course_code = "livecourse_0";
		Welcome welcome = Robolectric.buildActivity(Welcome.class, new Intent().putExtra("loginTime", "1")).setup().get();
		// waitFor polls isFinishing, up to 200 rounds.
		waitFor(welcome::isFinishing);
		// Welcome finishes with result code 4 for a course the server does not know.
		assertEquals(4, shadowOf(welcome).getResultCode());
	}

	@Test
	public void aQuizFromTheTeacherIsShownAndTheAnswerIsCountedInTheRoom() throws Exception {
		MainScene room = enterRoom();
		other = member("teacher_wang");
		// The quiz's id and update time go in the content, which msg sends as a JSON string.
		other.send(msg("question", new JSONObject().put("id", "q1").put("updatetime", 1L)));
		waitFor(() -> room.findViewById(R.id.radioOptions) != null);
		ListView options = (ListView) room.findViewById(R.id.radioOptions);
		// The quiz has three options and the subject text shown above them.
		assertEquals(3, options.getAdapter().getCount());
		assertEquals("我国现行准则不允许采用的存货计价方法是？", ((TextView) room.findViewById(R.id.subjectContent)).getText().toString());

		// Clicking row 1 of the options is expected to send answer "1" in the content checked
		// below.
		options.getAdapter().getView(1, null, options).performClick();
		room.findViewById(R.id.submitBtn).performClick();
		// heard holds what the other member received, so the answer only counts once the room has
		// relayed it with student1's name.
		waitFor(() -> heard.stream().anyMatch(m -> m.contains("\"answer\"") && m.contains("student1")));
		String answer = heard.stream().filter(m -> m.contains("\"cmd\":\"answer\"")).findFirst().get();
		assertEquals("{\"type\":1,\"answer\":\"1\"}", new JSONObject(answer).getString("content"));
		// the room's answers, the student's own among them, show in the result panel
		waitFor(() -> room.findViewById(R.id.resultWarn) != null
				&& ((TextView) room.findViewById(R.id.resultWarn)).getText().toString().contains("共1人回答"));
	}

	@Test
	public void whenTheTeacherComesOnlineTheClassVideoPlaysTheLinesStream() throws Exception {
		List<DataSource> played = new CopyOnWriteArrayList<>();
		// Records each source given to a MediaPlayer, so the first one can be compared with the
		// expected stream.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		MainScene room = enterRoom();
		other = member("teacher_wang");
		waitFor(() -> room.findViewById(R.id.video_view) != null);
		SurfaceView video = (SurfaceView) room.findViewById(R.id.video_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself; calling surfaceCreated here is what
		// starts playback.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// the first line of the server's list, and the class-mode stream that it names (DES)
		assertEquals(DataSource.toDataSource("rtmp://live-api.example/videochat/live_3_1"), played.get(0));
	}

	@Test
	public void theChatShowsMessagesWhileThePlayServerIsSlowToAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is then used in the play URL.
		ServerSocket slow = new ServerSocket(0);
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean asked = new AtomicBoolean();
		AtomicBoolean answered = new AtomicBoolean();
		// a play server that holds the first request (up to 10 s), then closes
		new Thread(() -> {
			// The try-with-resources closes both sockets only after release or the 10 s limit, so
			// the request gets no answer before then.
			try (ServerSocket server = slow; Socket request = server.accept()) {
				asked.set(true);
				release.await(10, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
			answered.set(true);
		}).start();
		String playKey = Global.urlplaykey;
		// The room's play requests now go to the held server; the original is restored in finally.
		Global.urlplaykey = "http://127.0.0.1:" + slow.getLocalPort() + "/getPollUrlPath.shtm";
		try {
			MainScene room = enterRoom();
			final ListView list = (ListView) room.findViewById(R.id.listview);
			other = member("teacher_wang");
			// the teacher is online: the room asks the play server for the class video's address
			waitFor(asked::get);
			other.send(msg("chat", new JSONObject().put("msg", "大家好")));
			// the message shows while the play server has not answered yet
			waitFor(() -> list.getAdapter().getCount() == 1);
			// The chat row appeared while the play request was still unanswered, so chat handling
			// does not wait for it.
			assertFalse(answered.get());
		} finally {
			Global.urlplaykey = playKey;
			// Counted down after the restore, which lets the server thread end and close its
			// sockets.
			release.countDown();
			slow.close();
		}
	}

	@Test
	public void classGoingOnAfterARestMessageKeepsTheTeachersVideoPlaying() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		String playKey = Global.urlplaykey;
		// the play server, counting the room's requests
		HttpServer counting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		counting.createContext("/", exchange -> {
			// Forwards each query to the original play URL and returns its reply unchanged, so the
			// room still gets a real answer.
			byte[] reply = new URL(playKey + "?" + exchange.getRequestURI().getRawQuery()).openStream().readAllBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
			// Counted only after the reply is sent, so a rise in the count means a full answer
			// reached the room.
			asked.incrementAndGet();
		});
		counting.start();
		Global.urlplaykey = "http://127.0.0.1:" + counting.getAddress().getPort() + "/getPollUrlPath.shtm";
		try {
			MainScene room = enterRoom();
			other = member("teacher_wang");
			waitFor(() -> room.findViewById(R.id.video_view) != null);
			// Held to compare by identity below: the same object means the player was not
			// replaced.
			Fragment playing = room.getSupportFragmentManager().findFragmentById(R.id.id_video_container1);
			int before = asked.get();
			// the teacher's "rest" message with class on (tag 0) in class mode: the room asks again and gets the same stream
			other.send(msg("rest", new JSONObject().put("tag", 0).put("mode", 3)));
			// (the room's handler thread posts the request with a delay: the clock moves on)
			for (int i = 0; i < 100 && asked.get() == before; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
			}
			assertTrue(asked.get() > before);
			// Twenty more rounds let any fragment replacement that follows the reply take effect
			// before the identity check.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertSame(playing, room.getSupportFragmentManager().findFragmentById(R.id.id_video_container1));
		} finally {
			Global.urlplaykey = playKey;
			counting.stop(0);
		}
	}

	/** What FindActivity hands StartActivity for a signed-in user. */
	private static Intent find() {
		// The sign-in extras are a user name, a session id and the site domain.
		return new Intent().putExtra("uname", "student1").putExtra("sid", "sid-1").putExtra("domain", "site7");
	}

	/** The course list page that StartActivity's WebView loads, and its first course's entry. */
	private static Matcher courseEntry(StartActivity start) throws Exception {
		String url = shadowOf((WebView) start.findViewById(R.id.living_web)).getLastLoadedUrl();
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Captures the seven single-quoted arguments of the first setUserInfo call in the page.
		Matcher entry = Pattern.compile("setUserInfo\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(page);
		// The page is the failure message, so a missing entry shows what was served.
		assertTrue(page, entry.find());
		return entry;
	}

	@Test
	public void enteringARoomShowsTheLecturePageAndAFlipTurnsIt() throws Exception {
		MainScene room = enterRoom();
		final TextView pageNum = (TextView) room.findViewById(R.id.id_page_num);
		// the room's current page of its lecture (page 1 until a teacher turns it)
		waitFor(() -> pageNum.getText().toString().endsWith("/3页"));
		// Picks a page other than the shown one, wrapping at 3: for example "3/3页" gives 3 % 3 + 1
		// = 1, and "1/3页" gives 2.
		int next = Integer.parseInt(pageNum.getText().toString().replace("/3页", "")) % 3 + 1;

		other = member("teacher_wang");
		other.send(msg("flip", new JSONObject().put("url", "http://gongxiang.livecourse.example/doc/418567")
				.put("name", "存货").put("page_num", next).put("page_count", 3)));
		// the student was on the teacher's page, so the view follows
		waitFor(() -> (next + "/3页").equals(pageNum.getText().toString()));
	}

	@Test
	public void aFlipBroadcastFromAnotherAppDoesNotTurnThePage() throws Exception {
		MainScene room = enterRoom();
		final TextView pageNum = (TextView) room.findViewById(R.id.id_page_num);
		waitFor(() -> pageNum.getText().toString().endsWith("/3页"));
		String shown = pageNum.getText().toString();
		int next = Integer.parseInt(shown.replace("/3页", "")) % 3 + 1;
		// Builds the same flip message a websocket frame would carry, but delivers it as a
		// broadcast from another package instead.
		GroupMsg flip = new GroupMsg();
		flip.setCmd("flip");
		flip.setContent(new JSONObject().put("url", "http://gongxiang.livecourse.example/doc/418567")
				.put("name", "存货").put("page_num", next).put("page_count", 3).toString());
		Bundle bundle = new Bundle();
		// The bundle keys are spelled exactly as written, since they have to match the receiver's
		// keys.
		bundle.putString("webscoketType", "websokcetReceiver");
		bundle.putSerializable("websocketContent", flip);
		PackageInfo otherApp = new PackageInfo();
		otherApp.packageName = "com.example.other";
		// The package has to be installed before createPackageContext can create a context for it.
		shadowOf(room.getPackageManager()).installPackage(otherApp);
		room.createPackageContext("com.example.other", 0)
				.sendBroadcast(new Intent("com.app.websocketReceive").putExtra("websocketMsg", bundle));
		shadowOf(Looper.getMainLooper()).idle();
		// After the broadcast is processed, the page number is unchanged.
		assertEquals(shown, pageNum.getText().toString());
	}

	@Test
	public void aSentMessageAndAnotherMembersMessageAppearInTheChat() throws Exception {
		MainScene room = enterRoom();
		final ListView list = (ListView) room.findViewById(R.id.listview);
		other = member("student2");
		// Two online: the room's own user plus student2.
		waitFor(() -> Global.onlineNum == 2);

		((EditText) room.findViewById(R.id.et_sendmessage)).setText("老师好");
		room.findViewById(R.id.btn_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		other.send(msg("chat", new JSONObject().put("msg", "大家好")));
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("老师好", ((ChatTextEntity) list.getAdapter().getItem(0)).getText());
		assertEquals("大家好", ((ChatTextEntity) list.getAdapter().getItem(1)).getText());
		assertEquals("student2", ((ChatTextEntity) list.getAdapter().getItem(1)).getName());
	}

	@Test
	public void aPictureSentInTheChatIsUploadedAndReachesTheOtherMembers() throws Exception {
		MainScene room = enterRoom();
		other = member("student2");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A 40 × 30 PNG written to the app cache, used as the picture the camera returns.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		ChatFragment chat = (ChatFragment) room.getSupportFragmentManager().findFragmentById(R.id.id_chat_container);
		// the camera's answer, as ChatSelectPicFragment hands it on
		chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Matcher[] sent = new Matcher[1];
		// The sent frame's message holds "[@0,big,small,..."; group 1 captures the big picture's
		// name, and the matcher is kept through the lambda.
		waitFor(() -> heard.stream().anyMatch(m -> (sent[0] = Pattern.compile("\\[@0,([^,]+),([^,]+),").matcher(m)).find()));
		// The name the room announced has to serve back exactly the bytes of the uploaded file.
		byte[] served = new URL(UrlDefine.CHATIMGLOAD + sent[0].group(1)).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(picture.toPath()), served);
	}

	@Test
	public void aPictureFromAnotherMemberShowsInTheChat() throws Exception {
		MainScene room = enterRoom();
		final ListView list = (ListView) room.findViewById(R.id.listview);
		other = member("student2");
		// In "[@0,1_a.png,s_1_a.png,40.0,30.0@]" the second field is the small picture's name,
		// which is joined to CHATIMGLOAD for the thumbnail path.
		other.send(msg("chat", new JSONObject().put("msg", "[@0,1_a.png,s_1_a.png,40.0,30.0@]")));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(UrlDefine.CHATIMGLOAD + "s_1_a.png", ((ChatImgVO) list.getAdapter().getItem(0)).getRemotePath_small());
	}

	@Test
	public void aPictureAfterALineBreakShowsInTheChatWithItsText() throws Exception {
		MainScene room = enterRoom();
		final ListView list = (ListView) room.findViewById(R.id.listview);
		other = member("student2");
		other.send(msg("chat", new JSONObject().put("msg", "看这张[BR][@0,1_a.png,s_1_a.png,40.0,30.0@]")));
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The text before the picture is kept, with "[BR]" turned into a newline.
		assertEquals("看这张\n", ((ChatImgVO) list.getAdapter().getItem(0)).getPreStr());
		assertEquals(UrlDefine.CHATIMGLOAD + "1_a.png", ((ChatImgVO) list.getAdapter().getItem(0)).getRemotePath_big());
	}

	@Test
	public void aPhotoTheCameraAnswersWithoutItsAddressStillReachesTheChat() throws Exception {
		// Mounted storage lets the photo button prepare an output file for the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Target chat = new Target();
		host.getSupportFragmentManager().beginTransaction().add(chat, "chat").commitNow();
		ChatSelectPicFragment pick = new ChatSelectPicFragment();
		pick.setTargetFragment(chat, 0);
		pick.showNow(host.getSupportFragmentManager(), "pick");
		pick.getView().findViewById(R.id.btn_take_photo).performClick();
		// The camera intent's EXTRA_OUTPUT is where the photo is expected to be written.
		Uri photo = shadowOf(host).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera answers with a thumbnail only
		pick.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		// The target receives an intent whose data is that EXTRA_OUTPUT URI.
		assertEquals(photo, chat.got.getData());
	}

	/** The chat as ChatSelectPicFragment's target: what it is handed. */
	public static class Target extends Fragment {
		Intent got;

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			got = data;
		}
	}

	/** From the course list's first entry to the room: Welcome's requests, then MainScene on the socket service. */
	private MainScene enterRoom() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, find()).setup().get();
		Matcher entry = courseEntry(start);
		start.setUserInfo(entry.group(1), entry.group(2), entry.group(3), entry.group(4), entry.group(5), entry.group(6), entry.group(7));
		// Welcome is built from the intent setUserInfo started, and its requests to the server
		// then run in the background.
		Welcome welcome = Robolectric.buildActivity(Welcome.class, shadowOf(start).getNextStartedActivity()).setup().get();
		Intent[] main = new Intent[1];
		// The started intent is kept through the lambda once it appears.
		waitFor(() -> (main[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(MainScene.class.getName(), main[0].getComponent().getClassName());
		// The room id is set by Welcome's requests, and the member clients join this room.
		assertEquals("9", Global.roomId);

		// Created before MainScene, and the room counts as entered only once onlineNum shows at
		// least one member.
		service = Robolectric.buildService(WebSocketService.class).create();
		MainScene room = Robolectric.buildActivity(MainScene.class, main[0]).setup().get();
		waitFor(() -> Global.onlineNum >= 1);
		return room;
	}

	/** Another member of the room, on its own websocket; what it hears goes to heard. */
	private WebSocketClient member(String username) throws Exception {
		// Connects to the websocket address that Common gives for its entry 0, then joins the
		// room.
		WebSocketClient client = new WebSocketClient(new URI(Common.getWebServerAddr(Common.getAddrObj(0)))) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
				heard.add(message);
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		assertTrue(client.connectBlocking());
		// msg always writes an empty username, so replacing that exact text puts this member's
		// name into the join frame.
		client.send(msg("join", new JSONObject().put("roomId", Global.roomId)).replace("\"username\":\"\"", "\"username\":\"" + username + "\""));
		return client;
	}

	private static String msg(String cmd, JSONObject content) throws Exception {
		// The content is the inner JSON's string form, nested inside the outer frame as a string.
		return new JSONObject().put("cmd", cmd).put("username", "").put("content", content.toString()).toString();
	}

	/**
	 * Runs due main-looper tasks, checks the condition and sleeps 50 ms, for up to 200 rounds
	 * (about 10 s of sleep), then fails with "timed out"; unlike idle() in the other tests, it
	 * does not move the looper clock.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
