/*
 * Checks Updater against the backend server. The first test fakes an old installed version and
 * waits for the update dialog; the second checks DateUtils.isExpired when the ignore date is set
 * to today.
 */
package com.obdera.frame.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;
import com.obdera.AppResources;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.UserPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen's update check against the backend stand-in: an installed version older than
 * the release's minimum gets a forced update, shown without the close button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class UpdaterTest {

	@Test
	public void anOutdatedVersionGetsTheForcedDialogWithoutClose() throws Exception {
		BackendServer.ensureStarted();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Overwrites the versionName that the shadow package manager reports for this package, so
		// the check sees 0.9 as the installed version.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "0.9";
		new Updater(activity, "SETTING").checkUpdate();
		// The dialog appears only after the check completes. The loop advances the main looper in
		// 50 ms steps with a short real sleep until a dialog exists, for at most 400 rounds.
		for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// The forced variant is recognised by its close control being GONE, not merely INVISIBLE.
		assertEquals(View.GONE, dialog.findViewById(AppResources.Id.update_close).getVisibility());
	}

	@Test
	public void anUpdateIgnoredTodayIsNotOfferedWithinItsIgnoreDays() {
		UserPrefs.getInstance().setUpdateIgnoreDate(DateUtils.getCurrentDate());
		UserPrefs.getInstance().setUpdateIgnored(true);
		// With the ignore date set to today, a 3-day window has not yet run out, while a 0-day
		// window already has.
		assertFalse(DateUtils.isExpired(3));
		assertTrue(DateUtils.isExpired(0));
	}
}
