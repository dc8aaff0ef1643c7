/*
 * Drives WXEntryActivity with a sign-in response built by answer(), then reads back the broadcasts
 * that Robolectric recorded for the application, keeping only those with the open-id action. setUp
 * loads the site configuration before any activity is built. Each test builds its own activity
 * through setup(), so the response has already been handled when the assertions run.
 */
package com.obdera.chinaacc.phone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obdera.chinaacc.phone.login.model.SessionToken;
import com.obdera.frame.account.ConfigManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * WeChat's answer to a sign-in reaches WXEntryActivity; it hands the open id on to the login
 * screen (WX_OPENID_SUCSS, extra wxdate), which opens the account binding. A cancelled sign-in
 * hands nothing on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {
	/**
	 * sent() counts only broadcasts with this exact action; any other broadcast the application
	 * records is ignored.
	 */
	private static final String ACTION = "android.intent.action.WX_OPENID_SUCSS";

	@Before
	public void setUp() {
		ConfigManager.getInstance().load(RuntimeEnvironment.getApplication(), "@site7.example.properties");
	}

	/**
	 * Packs a response into intent extras: command type 1, the given error code and a fixed open
	 * id. The tests use 0 for a completed sign-in and -2 for a cancelled one. setup() runs create,
	 * start and resume, so the activity has already acted on the response when this returns.
	 */
	private ActivityController<WXEntryActivity> answer(int errCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		intent.putExtra("_wxapi_command_type", 1);
		intent.putExtra("_wxapi_baseresp_errcode", errCode);
		intent.putExtra("_wxapi_baseresp_openId", "open-id-1");
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}

	private static List<Intent> sent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> ACTION.equals(i.getAction())).collect(Collectors.toList());
	}

	@Test
	public void aSignInAnswerHandsTheOpenIdToTheLoginScreen() {
		WXEntryActivity activity = answer(0).get();
		List<Intent> sent = sent();
		assertEquals(1, sent.size());
		// The open id arrives wrapped in a serializable SessionToken under the extra wxdate, not
		// as a plain string extra.
		assertEquals("open-id-1", ((SessionToken) sent.get(0).getSerializableExtra("wxdate")).getToken());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theOpenIdGoesToThisAppOnly() {
		answer(0);
		// The broadcast carries an explicit package, which limits delivery to receivers inside
		// this application.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent().get(0).getPackage());
	}

	@Test
	public void aCancelledSignInHandsNothingOn() {
		WXEntryActivity activity = answer(-2).get();
		// The activity finishes even when it has nothing to broadcast.
		assertTrue(sent().isEmpty());
		assertTrue(activity.isFinishing());
	}
}
