/*
 * Robolectric tests for the chat page's bridge between its web view and the app. The voice test
 * starts recording through the bridge, writes the recorder's file by hand and stops recording. It
 * then waits for the page to be told of the upload through a javascript: URL, after which the file
 * must be gone. The other tests check that leaving mid-recording deletes the file, and that only
 * the chat's own address loads in the page while another site goes to an ACTION_VIEW intent.
 * Private members are reached by reflection through recorder() and call().
 */
package com.obdera.chinaacc.phone.single.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obdera.chinaacc.phone.single.media.MediaHelper;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.res.Res;
import com.obdera.web.widget.X5WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The customer-service chat: a voice message recorded from the page is uploaded, handed back to the page and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class ChatMsgWebActivityTest {

	@Test
	public void aVoiceMessageGoesToThePage() throws Exception {
		BackendServer.ensureStarted();
		ChatMsgWebActivity activity = Robolectric.buildActivity(ChatMsgWebActivity.class).setup().get();
		// The bridge's methods are reached by reflection, looked up by name with one String
		// parameter per argument.
		call(activity.jsInterface, "startRecord");
		// what the microphone recorded (Robolectric's recorder writes nothing)
		File recording = new File(new File(activity.getFilesDir(), "chat_audio"), recorder(activity).getFileName());
		// The chat_audio folder may not exist yet, since the recorder wrote nothing.
		recording.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(recording);
		// Nine bytes are written, so the size the page is sent must be 9.
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		out.close();

		// stopRecord takes one String argument, here "3". The upload it starts finishes only as
		// the loop below drives the main looper.
		call(activity.jsInterface, "stopRecord", "3");
		// The X5WebView's inner view is a platform WebView here, so Robolectric's shadow can
		// report the URLs it loaded.
		android.webkit.WebView page = (android.webkit.WebView) ((X5WebView) activity.findViewById(Res.Id.basex5_web)).getView();
		String last = null;
		// The loop polls until the last loaded URL is the appSendMsg call, for up to 400 rounds of
		// 50 ms looper time and 10 ms sleep.
		for (int i = 0; i < 400 && (last == null || !last.startsWith("javascript:appSendMsg(")); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			last = shadowOf(page).getLastLoadedUrl();
		}
		// The quotes inside the call are backslash-escaped, so the size appears as \"size\":9 in
		// the URL. The file's name must appear too, and the file must be deleted after the upload.
		assertTrue(last, last.startsWith("javascript:appSendMsg(") && last.contains("\\\"size\\\":9") && last.contains(recording.getName()));
		assertFalse(recording.exists());
	}

	@Test
	public void leavingWhileRecordingDropsTheRecording() throws Exception {
		ActivityController<ChatMsgWebActivity> screen = Robolectric.buildActivity(ChatMsgWebActivity.class).setup();
		call(screen.get().jsInterface, "startRecord");
		File recording = new File(new File(screen.get().getFilesDir(), "chat_audio"), recorder(screen.get()).getFileName());
		// An empty file at the recorder's file name is enough to check its deletion.
		recording.createNewFile();
		// Leaving runs the full pause, stop and destroy sequence; the file must be gone after it.
		screen.pause().stop().destroy();
		assertFalse(recording.exists());
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowser() {
		ChatMsgWebActivity activity = Robolectric.buildActivity(ChatMsgWebActivity.class).setup().get();
		android.webkit.WebView page = (android.webkit.WebView) ((X5WebView) activity.findViewById(Res.Id.basex5_web)).getView();
		String own = "http://127.0.0.1/chatapi/chat/web?page=2";
		// The WebViewClient is called directly, as the page would call it on a link; the chat's
		// own URL is loaded in the page.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own);
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		String other = "http://www.site.example/news.html";
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other);
		// A link to another host leaves the page's last URL as it was and starts a view intent for
		// the link instead.
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(other, opened.getDataString());
	}

	private static MediaHelper recorder(ChatMsgWebActivity activity) throws Exception {
		// recorder is a private field of the activity, read through reflection.
		Field field = ChatMsgWebActivity.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaHelper) field.get(activity);
	}

	private static void call(Object bridge, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = bridge.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		// Casting to Object[] spreads the strings as separate arguments; with no args, the lookup
		// finds a method with no parameters.
		method.invoke(bridge, (Object[]) args);
	}
}
