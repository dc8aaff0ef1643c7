/*
 * A Robolectric test that feeds the avatar loader an image server answer whose url is empty and
 * checks that onError receives "url empty".
 */
package com.obdera.chinaacc.phone.single.request;

import static org.junit.Assert.assertEquals;

import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.callback.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The avatar upload (PersonalInfoActivity): an image server's answer without an address is reported as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class UserIconLoaderTest {

	@Test
	public void anAnswerWithoutAnAddressFails() {
		// A one-element array holds the message, since the anonymous callback can capture only
		// effectively final locals.
		final String[] error = new String[1];
		UserIconLoader loader = new UserIconLoader(RuntimeEnvironment.getApplication(), "/tmp/avatar.jpg", new ResultCallback<String>() {
			@Override
			public void onError(String message) {
				error[0] = message;
			}
		});
		// what the image server answers when it keeps no file
		loader.handleUrlResponse("[{\"url\":\"\"}]");
		// The message is read right after the call, so the error must be reported on the same
		// thread, with no looper turn.
		assertEquals("url empty", error[0]);
	}
}
