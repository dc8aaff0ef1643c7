package com.obdera.frame.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.UserPrefs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What a login answered "101" (token expired) does before it tries again: TokenRefresher fetches a
 * new token from GET_TOKEN_API, stores the token and its longtime where LoginRequest signs with
 * them, and only then calls onTokenReady.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class TokenRefresherTest {

	@Test
	public void aStaleTokenIsReplacedBeforeTheRetry() throws Exception {
		BackendServer.ensureStarted();
		UserPrefs.getInstance().setToken("stale");
		UserPrefs.getInstance().setLongTime("1");
		AtomicBoolean ready = new AtomicBoolean();
		String[] seen = new String[1];
		new TokenRefresher() {
			@Override
			public void onTokenReady() {
				seen[0] = UserPrefs.getInstance().getToken();
				ready.set(true);
			}
		}.requestToken(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 400 && !ready.get(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(ready.get());
		assertFalse("stale".equals(seen[0]) || seen[0].isEmpty());
		assertFalse("1".equals(UserPrefs.getInstance().getLongTime()));
		assertEquals(seen[0], UserPrefs.getInstance().getToken());
	}
}
