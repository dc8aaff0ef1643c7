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
 * Sign-in against the backend's stand-in, signed and encoded by the app's own frame code as
 * LoginRequest does it, over the settings file's URL; then a fixed host of the code (WatchDogThread's
 * session check) reaches the same server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {
	private Properties settings;

	@Before
	public void setUp() {
		BackendServer.ensureStarted();
		ConfigManager.getInstance().load(RuntimeEnvironment.getApplication(), "@site7.example.properties");
		settings = ConfigManager.getInstance().getProperties();
	}

	@Test
	public void signInTakesTheUsersPasswordRefusesAWrongOneAndTheSessionIsKnownOnTheFixedHost() throws Exception {
		JSONObject signedIn = login("student1", "secret1");
		assertEquals("0", signedIn.getString("code"));
		assertEquals("100001", signedIn.getString("ssouid"));
		// "-1" is what LoginActivity and LoginUtil read as a wrong password
		assertEquals("-1", login("student1", "secret2").getString("code"));

		String xml = get("http://portal.example/api/index.php?cmd=ucChkUserLogin&ssouid=100001&sid=" + signedIn.getString("sid"));
		assertTrue(xml, xml.contains("<code>1</code>"));
	}

	private JSONObject login(String username, String password) throws Exception {
		String reply = get(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API"));
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		String passwd = RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		String pkey = Md5Util.md5Utf8(username + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		String form = "username=" + encode(username) + "&passwd=" + encode(passwd) + "&domain=" + encode(domain)
				+ "&mid=test-device&ltime=" + token.getString("longtime") + "&pkey=" + pkey;
		HttpURLConnection post = (HttpURLConnection) new URL(settings.getProperty("courseapi")
				+ settings.getProperty("USER_LOGIN")).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}
}
