package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The member endpoints of the backend's stand-in, called with the parameters the app's requests
 * send: a new user registers (RegisterRequest2's form), is then known to the user-exists check and
 * signs in; a password is reset with the SMS code sent to the user's phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberAreaTest {
	private Properties settings;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		ConfigManager.getInstance().load(RuntimeEnvironment.getApplication(), "@site7.example.properties");
		settings = ConfigManager.getInstance().getProperties();
	}

	@Test
	public void aNewUserRegistersIsKnownAndSignsIn() throws Exception {
		String name = "reg" + System.nanoTime();
		assertTrue(get(exists(name)).contains("<code>-2</code>"));
		String reply = post(settings.getProperty("courseapi") + settings.getProperty("USER_REGISTER"),
				"username=" + name + "&passwd=newpass1&mobile=13900000009&realname=");
		assertTrue(reply, reply.contains("<code>0</code>"));
		// a second registration under the same name is refused
		assertTrue(post(settings.getProperty("courseapi") + settings.getProperty("USER_REGISTER"),
				"username=" + name + "&passwd=other&mobile=").contains("<code>-1</code>"));
		assertTrue(get(exists(name)).contains("<code>1</code>"));
		assertEquals("0", login(name, "newpass1").getString("code"));
	}

	@Test
	public void thePasswordIsResetOnlyWithTheCodeSentToTheUsersPhone() throws Exception {
		String base = settings.getProperty("courseapi");
		String name = "reset" + System.nanoTime();
		String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
		post(base + settings.getProperty("USER_REGISTER"), "username=" + name + "&passwd=before1&mobile=" + phone);
		assertEquals("0", new JSONObject(get(base + settings.getProperty("send_note_verify_code")
				+ "?userName=" + name + "&phone=13800000001")).getString("code"));
		JSONObject sent = new JSONObject(get(base + settings.getProperty("send_note_verify_code")
				+ "?userName=" + name + "&phone=" + phone));
		assertEquals("1", sent.getString("code"));
		String reset = base + settings.getProperty("modify_password1") + "?uid=" + sent.getString("uid") + "&passwd=after1&verifyCode=";
		assertEquals("0", new JSONObject(get(reset + "x")).getString("code"));
		String sms = MemberArea.sentCode(phone);
		// the reply holds the hash the app compares the typed code with (GetMsmCodeActivity.checkStoredCode)
		assertEquals(Md5Util.md5Utf8(sms + settings.getProperty("USER_NOTIFY_KEY")), sent.getString("verifycode"));
		assertEquals("1", new JSONObject(get(reset + sms)).getString("code"));
		assertEquals("-1", login(name, "before1").getString("code"));
		assertEquals("0", login(name, "after1").getString("code"));
	}

	private String exists(String name) {
		return "http://portal.learning.example/api/index.php?cmd=ucChkExist&username=" + name;
	}

	private JSONObject login(String username, String password) throws Exception {
		String reply = get(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API"));
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		String passwd = RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		String pkey = Md5Util.md5Utf8(username + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		return new JSONObject(post(settings.getProperty("courseapi") + settings.getProperty("USER_LOGIN"),
				"username=" + encode(username) + "&passwd=" + encode(passwd) + "&domain=" + encode(domain)
						+ "&mid=member-test&ltime=" + token.getString("longtime") + "&pkey=" + pkey));
	}

	private static String post(String url, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}
}
