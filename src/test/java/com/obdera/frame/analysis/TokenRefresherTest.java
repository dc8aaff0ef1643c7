package com.obdera.frame.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import backend.BackendServer;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.LoginRequest;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;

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
		// Sets known old values, so the test can see both the token and the longtime being
		// replaced.
		UserPrefs.getInstance().setToken("stale");
		UserPrefs.getInstance().setLongTime("1");
		AtomicBoolean ready = new AtomicBoolean();
		String[] seen = new String[1];
		new TokenRefresher() {
			@Override
			public void onTokenReady() {
				// The token is read inside the callback. This proves it was stored before
				// onTokenReady ran.
				seen[0] = UserPrefs.getInstance().getToken();
				ready.set(true);
			}
		}.requestToken(RuntimeEnvironment.getApplication());
		// Volley answers on the main looper, so it is idled. The wait is at most 400 rounds, about
		// 4 s of real sleep.
		for (int i = 0; i < 400 && !ready.get(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(ready.get());
		assertFalse("stale".equals(seen[0]) || seen[0].isEmpty());
		// The longtime must be replaced along with the token, or the signature would pair the new
		// token with the old longtime.
		assertFalse("1".equals(UserPrefs.getInstance().getLongTime()));
		assertEquals(seen[0], UserPrefs.getInstance().getToken());
	}

	/**
	 * The retried login is signed with the token it was made with: another token reply that lands before Volley sends
	 * it (here halfway through its save, its token stored and its longtime not yet) does not pair one token's
	 * signature with the other's longtime. locked1's login is refused for the lock, after the signature is checked.
	 */
	@Test
	public void theRetriedLoginKeepsTheTokenItWasSignedWith() throws Exception {
		BackendServer.ensureStarted();
		String[] code = new String[1];
		new TokenRefresher() {
			@Override
			public void onTokenReady() {
				// The login is built while the refreshed token and longtime are both stored. The
				// "newer" token written just after must not change what it signs with.
				LoginRequest login = new LoginRequest(RuntimeEnvironment.getApplication(), "locked1", "secret4", null,
						(ContentValues reply) -> code[0] = reply.getAsString("code"));
				// This plays a second token reply that is only half saved: its token is stored,
				// its longtime is not.
				UserPrefs.getInstance().setToken("newer");
				BaseApplication.getInstance().addRequest(login);
			}
		}.requestToken(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 400 && code[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// "-14" is the lock refusal, which the server gives only after the signature has passed.
		// Any other code means the login was refused earlier.
		assertEquals("-14", code[0]);
	}
}
