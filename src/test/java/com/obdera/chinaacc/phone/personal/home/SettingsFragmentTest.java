/*
 * Opens OtherSettingActivity and drives its SettingsFragment rows by index: row 2, labelled 给个好评,
 * and row 7, labelled 检查新版本. The first test makes intents that match no activity fail, and checks
 * that the screen survives the rating click. The second fakes a Wi-Fi connection, lowers the
 * installed versionName to 0.9 and waits for an UpdateDialog. Each test checks the row's label
 * before clicking, so a changed row order fails on the label.
 */
package com.obdera.chinaacc.phone.personal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;
import com.obdera.chinaacc.phone.personal.ui.OtherSettingActivity;
import com.obdera.frame.update.UpdateDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The settings page that the settings screen's "other" row opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class SettingsFragmentTest {

	@Test
	public void theRatingRowOnADeviceWithoutAnAppStoreLeavesThePageOpen() {
		// a device with no app store: nothing answers the market link
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		OtherSettingActivity screen = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
		SettingsFragment settings = null;
		// Scans the attached fragments for the SettingsFragment; if there is none, settings stays
		// null and the label check fails with a NullPointerException.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingsFragment) {
				settings = (SettingsFragment) f;
			}
		}
		assertEquals("给个好评", ((TextView) settings.itemsLayout.getChildAt(2).findViewById(R.id.item_name)).getText().toString());
		settings.itemsLayout.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen not finishing shows that the failed market intent neither crashed nor closed
		// it.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theVersionRowOfAnOldVersionOffersTheUpdate() throws Exception {
		BackendServer.ensureStarted();
		// on Wi-Fi, with the type name a phone gives its network
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// mTypeName is a private field of NetworkInfo, so it is written through reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		OtherSettingActivity screen = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
		// Lowering the installed versionName to "0.9" after setup takes effect because the version
		// is read at click time from the mutable package info.
		shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).versionName = "0.9";
		// This test takes the first fragment directly and casts it, so a different first fragment
		// would throw ClassCastException.
		SettingsFragment settings = (SettingsFragment) screen.getSupportFragmentManager().getFragments().get(0);
		assertEquals("检查新版本", ((TextView) settings.itemsLayout.getChildAt(7).findViewById(R.id.item_name)).getText().toString());
		settings.itemsLayout.getChildAt(7).performClick();
		// Polls up to 400 rounds for any dialog, then checks that the latest one is a showing
		// UpdateDialog.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
