/*
 * Types feedback into FeedbackActivity and presses the right-hand title button, with the local
 * BackendServer started before each test. A valid message and contact must finish the screen and
 * show the success toast. A too-short message or an invalid contact must leave the screen open.
 */
package com.obdera.chinaacc.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Feedback from Settings: checked on the screen, sent by FeedbackUploader to the backend's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class FeedbackActivityTest {
	private FeedbackActivity activity;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() throws Exception {
		type("The video stops after a minute", "13800000001");
		// Sending runs off the main thread, so this polls up to 200 times, 50 ms apart (about 10
		// s). Each round idles the main looper so the posted reply can finish the activity.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tooShortFeedbackOrABadContactIsNotSent() throws Exception {
		type("short", "13800000001");
		// The two invalid submissions are refused, which has no event to wait for. A fixed 500 ms
		// sleep followed by an idle gives any stray send time to finish the screen.
		type("The video stops after a minute", "not a contact");
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}

	/**
	 * The helper sets the message and contact fields, presses the send button and runs what the
	 * click posted to the main looper.
	 */
	private void type(String content, String contact) {
		((EditText) activity.findViewById(R.id.feedbackMessageEditText)).setText(content);
		((EditText) activity.findViewById(R.id.feedbackPhoneEditText)).setText(contact);
		activity.findViewById(R.id.rightButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
