/*
 * Runs the session guard and the reminder through the app's own Application. The kick test signs
 * the same user in twice against the backend server so this device's session is superseded. It
 * then runs the watchdog on the looper's virtual clock until an activity is started. The reminder
 * tests find the alarm the splash schedules, fire it or call OneShotAlarm directly, and then look
 * for the posted notification by its id.
 */
package com.obdera.chinaacc.phone.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.RequestCodec;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.BackendServer;

/**
 * The session guard and the "come back" reminder, run through the app's own Application and
 * manifest: the watchdog's kick reaches KickReceiver, the splash's alarm reaches OneShotAlarm.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardJobsTest {

	@Test
	public void signingInOnAnotherDeviceSendsThisOneToTheLoginScreenWithTheMessage() throws Exception {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		// the user is signed in here, then signs in again on another device
		JSONObject here = login("newcomer", "secret3", com.obdera.frame.util.DeviceInfo.getMid(app));
		login("newcomer", "secret3", "test-device");
		// The sid, uid and logged-in flag the watchdog checks are set by hand, as a login would
		// set them.
		UserPrefs.getInstance().putString("sid", here.getString("sid"));
		com.obdera.frame.account.AppPreferences.setUid(here.getString("ssouid"));
		UserSession.setUid(here.getString("ssouid"));
		UserSession.setLoggedIn(true);
		// Clears earlier starts so the first activity found below is the one caused by the kick.
		shadowOf(app).clearNextStartedActivities();

		// the watchdog as the login starts it: its first check comes 30 s later
		com.obdera.frame.analysis.WatchDogThread dog = ((ModelApplication) app).getAnalysisTracker();
		dog.schedule(120000L);
		dog.start();
		Intent next = null;
		try {
			// Advances the looper's clock by 30 s to reach the first check without waiting for
			// real.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			// The check runs off the main thread, so the loop polls up to 200 times at 50 ms
			// (about 10 s), idling the looper each time so the posted kick can start its activity.
			for (int i = 0; i < 200 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			((ModelApplication) app).releaseAnalysisTracker();
		}
		assertNotNull("the kick opened no screen", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("KICK_LOGOUT", next.getStringExtra("KICK_LOGOUT"));
		assertEquals("您的账号已在其它终端登录，当前终端即将下线。", next.getStringExtra("WatchDog_message"));
		// The kick also has to sign the session out.
		assertFalse(UserSession.isLoggedIn());
	}

	@Test
	public void theOneWeekReminderSetAtTheSplashPostsItsNotificationInTheBackground() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class).create();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm week = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Rounds the time until each alarm to whole hours; 168 hours is 7 × 24, the one-week
			// reminder.
			long hours = Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 3600000.0);
			if (hours == 168) {
				week = alarm;
			}
		}
		assertNotNull("the splash set no one-week reminder", week);

		// Fires the alarm's PendingIntent as the system would, and idling then delivers it.
		week.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id the reminder uses.
		assertNotNull(shadowOf(nm).getNotification(20120826));
		assertEquals("一周未登录", shadowOf(nm).getNotification(20120826).tickerText.toString());
	}

	@Test
	public void theReminderIsPostedWhileAnotherAppIsInFrontOfTheAppsTask() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Starts from no notifications so the assertNull below is meaningful.
		nm.cancelAll();
		// the user left the app for another one; the app's task stays behind it
		shadowOf(am).setTasks(Arrays.asList(task("com.example.other"), task(app.getPackageName())));
		try {
			assertNull(shadowOf(nm).getNotification(20120826));
			// Calls the receiver directly with only the message extra that the alarm would carry.
			new OneShotAlarm().onReceive(app, new Intent().putExtra(AlarmScheduler.EXTRA_KEY, "一周未登录"));
			assertNotNull("no reminder while the app is in the background", shadowOf(nm).getNotification(20120826));
		} finally {
			// Clears the fake task list so later tests see no running tasks.
			shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		}
	}

	private static ActivityManager.RunningTaskInfo task(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		// A one-activity task: its top and base activity are the same component.
		task.baseActivity = task.topActivity;
		return task;
	}

	/** Signs the user in on the given device, as LoginRequest does (BackendServerTest's sign-in). */
	private static JSONObject login(String username, String password, String mid) throws Exception {
		Properties settings = ConfigManager.getInstance().getProperties();
		// Fetches a token first; its encoded paramValue decodes to JSON holding the token and the
		// longtime that the sign-in needs.
		String reply = get(settings.getProperty("courseapi") + settings.getProperty("GET_TOKEN_API"));
		JSONObject token = new JSONObject(RequestCodec.decodeRequestData(new JSONObject(reply).getString("paramValue")));
		String passwd = RequestCodec.encodePassword(password);
		String domain = settings.getProperty("domain");
		// pkey is the MD5 of username, domain, encoded password, "android", PERSONAL_KEY1 and the
		// token, concatenated in that order.
		String pkey = Md5Util.md5Utf8(username + domain + passwd + "android" + settings.getProperty("PERSONAL_KEY1")
				+ token.getString("token"));
		// mid and ltime go into the form unencoded, while the other fields are URL-encoded.
		String form = "username=" + encode(username) + "&passwd=" + encode(passwd) + "&domain=" + encode(domain)
				+ "&mid=" + mid + "&ltime=" + token.getString("longtime") + "&pkey=" + pkey;
		HttpURLConnection post = (HttpURLConnection) new URL(settings.getProperty("courseapi")
				+ settings.getProperty("USER_LOGIN")).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The reply JSON carries the sid and ssouid that the kick test stores.
		return new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}
}
