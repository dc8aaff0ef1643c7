/*
 * Asks the local backend for a reset code for a user and phone, waits for the reply, then confirms
 * first a wrong code and then the one the backend recorded as sent. Only the right code starts
 * ResetPwdActivity, carrying that user's uid.
 */
package com.obdera.chinaacc.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import backend.MemberArea;

/** The password reset's code page: the code sent to the user's phone opens the reset page for that user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class GetMsmCodeActivityTest {
	private GetMsmCodeActivity activity;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		// An empty uid means no reply has arrived yet; the wait loop below polls for it to change.
		UserSession.setUid("");
		activity = Robolectric.buildActivity(GetMsmCodeActivity.class).setup().get();
	}

	@Test
	public void aMistypedCodeThenTheRightOneOpensTheResetPageForTheUser() throws Exception {
		((EditText) activity.findViewById(R.id.etUserName)).setText("student2");
		((EditText) activity.findViewById(R.id.etPhoneNum)).setText("13800000002");
		activity.findViewById(R.id.btnGetCode).performClick();
		// Up to 200 rounds, each advancing the main looper 100 ms and sleeping 25 ms of real time
		// so the backend's reply on another thread can land, about 5 s of wall time at most.
		for (int i = 0; i < 200 && "".equals(UserSession.getUid()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		// Reads from the backend the code it recorded as sent to that phone.
		String sms = MemberArea.sentCode("13800000002");

		((EditText) activity.findViewById(R.id.etCode)).setText(sms.equals("000000") ? "111111" : "000000");
		// The wrong code is whichever of "000000" and "111111" differs from the sent one, so it
		// can never match by chance.
		activity.findViewById(R.id.btnConfirm).performClick();
		// A wrong code starts nothing, so the queue is still empty for the next check.
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.etCode)).setText(sms);
		activity.findViewById(R.id.btnConfirm).performClick();
		Intent reset = shadowOf(activity).getNextStartedActivity();
		assertNotNull(reset);
		assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());
		// "100002" is the uid the backend holds for student2.
		assertEquals("100002", reset.getStringExtra("uid"));
	}
}
