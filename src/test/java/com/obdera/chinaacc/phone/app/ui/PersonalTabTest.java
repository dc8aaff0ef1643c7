package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.personal.ui.PersonalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The My tab of a logged-in user, as the start reaches it: its menu, the answers row's badge, the answers screen, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.NoSandboxActivities.class })
public class PersonalTabTest {

	@After
	public void cancelRequests() {
		Screens.cancelRequests();
	}

	@Test
	public void myTabOpensWithItsMenuAndTheAnswersRowOpensTheAnswers() throws Exception {
		PersonalActivity my = openMyTab();

		// the answers row (menu row 4) carries the badge 9528 + 4; no answer is new, so it is hidden
		View badge = my.findViewById(9532);
		assertEquals(View.GONE, badge.getVisibility());
		((View) badge.getParent()).performClick();
		Intent answers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FaqMainActivity.class.getName(), answers.getComponent().getClassName());
	}

	@Test
	public void logoutAfterTheConfirmationLeavesTheUserLoggedOutOnTheLoginScreen() throws Exception {
		PersonalActivity my = openMyTab();
		assertTrue(UserSession.isLoggedIn());
		String sid = UserSession.getSid();
		View logout = findText(my.getWindow().getDecorView(), "退出该账号");
		while (!logout.hasOnClickListeners()) {
			logout = (View) logout.getParent();
		}
		logout.performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getViews().exitView.performClick();

		assertFalse(UserSession.isLoggedIn());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// and the backend's session has ended
		String check = Screens.sessionCheck(sid, "100001");
		for (int i = 0; i < 80 && "1".equals(check); i++) {
			Screens.settle(100);
			check = Screens.sessionCheck(sid, "100001");
		}
		assertEquals("-19", check);
	}

	private static PersonalActivity openMyTab() throws Exception {
		BackendServer.ensureStarted();
		Screens.savedUser();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Screens.waitForNext(splash, 20000);
		TabMainActivity tabs = (TabMainActivity) Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		tabs.getTabHost().setCurrentTab(3);
		Screens.settle(300);
		// what a late reply of this or an earlier start opened is not what the taps below open
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return (PersonalActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static View findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = findText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
