/*
 * Opens the detail activity for a text push and waits for its web view to receive data. The phrase
 * checked is not in the push's own content, so it can only come from the backend's reply for push
 * id 9002.
 */
package com.obdera.frame.jpush.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendServer;

import com.obdera.chinaacc.phone.jpush.PushTestApplication;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.res.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A long-text message shows the text the server holds for its push id, not the push's short content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTestApplication.class)
public class MsgDetailActivityTest {

	@Test
	public void textMessageShowsTheServersLongText() throws Exception {
		BackendServer.ensureStarted();
		PushMessage message = new PushMessage();
		message.setAction("command_action_text");
		message.setPushId("9002");
		message.setPushTitle("How to sit the online mock exam");
		message.setPushContent("Read the steps before the mock exam.");
		// putExtra with an object needs PushMessage to be Parcelable or Serializable; the activity
		// reads it back under "push_info".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class).putExtra("push_info", message);
		MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, intent).setup().get();
		WebView body = (WebView) detail.findViewById(Res.Id.detail_view);
		// Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 seconds, give the
		// fetch time to return and post the load.
		for (int i = 0; i < 100 && shadowOf(body).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The shadow records the last HTML passed to loadDataWithBaseURL.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Hand in within 120 minutes"));
	}
}
