/*
 * Checks the push web page, built from a title and a URL. Pressing back must start MsgActivity
 * with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.obdera.chinaacc.phone.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push's web page (jpush WebActivity): back goes to the message centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTestApplication.class)
public class PushWebActivityTest {

	/** The message centre is started from the application context, which needs a new task (else a device throws). */
	@Test
	public void backOpensTheMessageCentreInANewTask() {
		WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent()
				.putExtra("Title", "Mock exam moved").putExtra("Url", "http://m.edu-portal.example/news/mock.html"))
				.setup().get();
		page.onBackPressed();
		// The started intent is read from the application's shadow, not the activity's, because
		// the page starts the message centre through the application context.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), next.getComponent().getClassName());
		// Each flag is checked with a bitwise and, so any other flags on the intent do not affect
		// the test.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
