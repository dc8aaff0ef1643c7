/*
 * Drives SplashActivity through its three exits: a first start with no saved user goes through the
 * guide, the new-user choice and the exam choice to TabMainActivity; a saved user is logged in
 * again against the backend and lands on the main tabs; and with no network and no offline time
 * left it ends on LoginActivity. Each step builds the next screen from the Intent the previous one
 * started, using the Screens helpers to run the paused main looper while Volley replies arrive on
 * other threads.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.frame.account.UserPrefs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three ways out of the splash screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@BeforeClass
	public static void startBackend() {
		// Runs once before any test of the class; the splash's login and the session check both go
		// to this server.
		BackendServer.ensureStarted();
	}

	@After
	public void cancelRequests() {
		// Pending replies of this test are dropped so they cannot reach the next test's screens.
		Screens.cancelRequests();
	}

	@Test
	public void loggedOutFirstStartGoesThroughTheGuideAndExamChoiceToTheMainTabs() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// waitForNext moves the looper clock on in 250 ms steps so the splash delay passes; after
		// 20 s of real time it returns null, and Screens.name(null) is null, so the assertion
		// fails instead of throwing.
		Intent next = Screens.waitForNext(splash, 20000);
		assertEquals(GuideActivity.class.getName(), Screens.name(next));
		// The guide is told through a Class extra where to go once it is done.
		assertEquals(InitializeActivity.class, next.getSerializableExtra("goto_activity"));

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Jumps to page 3 without animation, so one short settle is enough to lay it out.
		pager.setCurrentItem(3, false);
		Screens.settle(200);
		View button = null;
		// A ViewPager keeps neighbouring pages as children too, so every child is searched until
		// one has a click listener; if none has one, button stays null and performClick throws.
		for (int i = 0; i < pager.getChildCount() && button == null; i++) {
			button = Screens.clickable(pager.getChildAt(i));
		}
		button.performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(InitializeActivity.class.getName(), Screens.name(next));

		InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class, next).setup().get();
		init.findViewById(R.id.initialize_newuser).performClick();
		next = shadowOf(init).getNextStartedActivity();
		assertEquals(CareExamActivity.class.getName(), Screens.name(next));

		CareExamActivity care = Robolectric.buildActivity(CareExamActivity.class, next).setup().get();
		ExpandableListView list = (ExpandableListView) care.findViewById(R.id.expand_listview_choose_course);
		ExpandableListAdapter exams = list.getExpandableListAdapter();
		// The exam list fills from a network reply: up to 80 rounds of 250 ms, about 20 s, until
		// it has a group.
		for (int i = 0; i < 80 && exams.getGroupCount() == 0; i++) {
			Screens.settle(250);
		}
		// Takes the first child of the first group straight from the adapter, with no view to
		// reuse, and clicks it before starting to study.
		exams.getChildView(0, 0, false, null, list).performClick();
		care.findViewById(R.id.tvBtn_start_study).performClick();
		next = shadowOf(care).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), Screens.name(next));
		// Going through the guide clears its flag, so a later start skips it.
		assertFalse(AppPreferences.getInstance().isShowGuide());
	}

	@Test
	public void savedUserIsLoggedInAgainAndReachesTheMainTabs() throws Exception {
		// Seeds what an earlier login left: uid 100001 with the cookie and password of student1,
		// and the guide already seen.
		AppPreferences.getInstance().setShowGuide(false);
		AppPreferences.getInstance().setStringValue("uid", "100001");
		UserSession.saveCookie("student1");
		AppPreferences.getInstance().setUserPassword("secret1");

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Screens.waitForNext(splash, 20000);

		assertEquals(TabMainActivity.class.getName(), Screens.name(next));
		assertTrue(UserSession.isLoggedIn());
		assertEquals("100001", UserSession.getUid());
		String sid = UserSession.getSid();
		assertFalse(sid.isEmpty());
		// one login and one screen: past another splash delay no second screen opens, and no later login replaced the session
		Screens.settle(2000);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		assertEquals("1", Screens.sessionCheck(sid, "100001"));
		// the login also fetches the user's offline allowance (the server's offlineMinutes)
		for (int i = 0; i < 80 && UserPrefs.getInstance().getLong("offline_use_time", -1) == -1; i++) {
			// -1 is only the default of the read, so the loop ends as soon as the reply has stored
			// a value, after at most 80 rounds of 100 ms.
			Screens.settle(100);
		}
		assertEquals(5760, UserPrefs.getInstance().getLong("offline_use_time", -1));
	}

	@Test
	public void offlineStartWithTheOfflineTimeUsedUpGoesToTheLoginScreen() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so the splash cannot log in
		// online.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AppPreferences.getInstance().setShowGuide(false);
		AppPreferences.getInstance().setStringValue("uid", "100001");
		UserSession.saveCookie("student1");
		AppPreferences.getInstance().setUserPassword("secret1");
		// Zero offline time left, so the saved login cannot be used offline either.
		UserPrefs.getInstance().putLong("offline_use_time", 0);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Screens.waitForNext(splash, 20000);

		assertEquals(LoginActivity.class.getName(), Screens.name(next));
		assertFalse(UserSession.isLoggedIn());
	}
}
