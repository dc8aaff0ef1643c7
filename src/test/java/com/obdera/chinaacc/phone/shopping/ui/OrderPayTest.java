/*
 * Logs student2 in with direct HTTP calls and copies the session ids into UserSession. It then
 * opens OrderWebActivity for course 1101 and reads the order page the WebView loaded. Every
 * payment entry point of the page's JavaScriptInterface is tried in turn: Alipay, UnionPay, study
 * card, account and WeChat Pay. Finally the course list is fetched again to show that course 1101
 * still has payFlag 0. The helpers pump the main looper in rounds while sleeping briefly, so
 * replies from background threads get delivered.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.request.UrlFetcher;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** An order of a course not bought: the order page lists it unpaid, and every way to pay leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class OrderPayTest {

	@Test
	public void everyWayToPayLeavesTheOrderUnpaid() throws Exception {
		BackendServer.ensureStarted();
		JSONObject session = login("student2", "secret2");
		UserSession.setUid(session.getString("ssouid"));
		UserSession.setSid(session.getString("sid"));
		UserSession.saveCookie("student2");
		// The selected course list is reset to just 1101, and the end of the test checks it is
		// still the first entry.
		ModelApplication.sNameList.clear();
		ModelApplication.sNameList.add("1101");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderWebActivity.class).putExtra("selectCourse", "1101");
		OrderWebActivity order = Robolectric.buildActivity(OrderWebActivity.class, intent).setup().get();
		// The WebView does not render under Robolectric, so the URL it last loaded is fetched
		// directly and the page text is inspected.
		String page = UrlFetcher.fetch(shadowOf(order.webView).getLastLoadedUrl());
		assertTrue(page.contains("Basic Accounting, full course 300"));
		assertTrue(page.contains("unpaid"));
		// The payment methods are called on the same object the activity registered on the
		// WebView, just as the page's script would call them.
		OrderWebActivity.JavaScriptInterface pay = (OrderWebActivity.JavaScriptInterface) shadowOf(order.webView)
				.getJavascriptInterface("JavaScriptInterface");

		pay.startAliPay("300.00");
		assertEquals(order.getString(R.string.buy_pay_error), awaitToast());

		pay.startUnoinPay("300.00");
		// Passing null accepts the first AlertDialog that appears; here it is the UnionPay plug-in
		// install prompt.
		AlertDialog install = awaitDialog(null);
		assertEquals("完成购买需要安装银联支付控件，是否安装？", shadowOf(install).getMessage());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		pay.startStudyCardPay();
		// Passing the install dialog makes the helper wait until a newer AlertDialog replaces it.
		AlertDialog card = awaitDialog(install);
		((EditText) shadowOf(card).getView()).setText("8888-0001");
		card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Submitting the card number raises a third AlertDialog, titled with the study-card top-up
		// title.
		AlertDialog refused = awaitDialog(card);
		assertEquals("学习卡充值", shadowOf(refused).getTitle());

		// Account and WeChat Pay give nothing this test asserts on. Forty idle rounds (about 2 s
		// of looper time) let their requests settle before the final check.
		pay.startAccountPay();
		pay.startWXPay("300.00");
		idle(40);

		assertEquals("1101", ModelApplication.sNameList.get(0));
		// The course list is fetched from the server again, for major 10 and the logged-in uid,
		// rather than taken from the app, so it reflects the server's stored order state.
		JSONObject course = new JSONObject(UrlFetcher.fetch(ShoppingApi.getSubjectAndCourseByMajor(10, UserSession.getUid(), order)))
				.getJSONArray("courseList").getJSONObject(0);
		assertEquals("1101", course.getString("courseid"));
		assertEquals("0", course.getString("payFlag"));
	}

	/**
	 * Each round advances the main looper's clock by 50 ms and sleeps 10 ms of real time for
	 * background threads.
	 */
	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/**
	 * Resetting first ensures that a toast from an earlier step cannot be returned. It then waits
	 * up to 400 rounds and returns null if no toast appears.
	 */
	private static String awaitToast() throws InterruptedException {
		ShadowToast.reset();
		for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
			idle(1);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits up to 400 rounds for an AlertDialog that is not the previous one and not a
	 * ProgressDialog, which extends AlertDialog and would otherwise be taken for the awaited
	 * dialog.
	 */
	private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		for (int i = 0; i < 400 && (!(ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog)
				|| ShadowAlertDialog.getLatestAlertDialog() == previous
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog); i++) {
			idle(1);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Requests a token from GET_TOKEN_API and decodes its paramValue to get token and longtime. It
	 * then posts a URL-encoded login form to USER_LOGIN and returns the reply JSON, from which the
	 * test reads ssouid and sid.
	 */
	private static JSONObject login(String username, String password) throws Exception {
		Properties settings = ConfigManager.getInstance().getProperties();
		String reply = new String(new URL(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API")).openStream()
				.readAllBytes(), StandardCharsets.UTF_8);
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		String passwd = RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		// The pkey is an MD5 over username, domain, encoded password, "android", PERSONAL_KEY1 and
		// the token, in exactly that order; any other order gives a different hash.
		String pkey = Md5Util.md5Utf8(username + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&passwd=" + URLEncoder.encode(passwd, "UTF-8")
				+ "&domain=" + URLEncoder.encode(domain, "UTF-8") + "&mid=test-device&ltime=" + token.getString("longtime")
				+ "&pkey=" + pkey;
		HttpURLConnection post = (HttpURLConnection) new URL(settings.getProperty("courseapi") + settings.getProperty("USER_LOGIN"))
				.openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
